/*
 * Holds the rel and href attributes of an Atom link, and looks up a link by relation for entries
 * that need their edit URL.
 */
package and.blogger.paid.google.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

/**
 * A link of an entry or a feed, such as its "edit" or "alternate" link.
 */
public class Link implements Serializable {

    @Key("@rel")
    public String rel;

    @Key("@href")
    public String href;

    /**
     * Returns the href of the first link with the given rel, or null when there is none.
     */
    public static String find(List<Link> links, String rel) {
        if (links != null) {
            for (Link link : links) {
                // Calling equals on the argument skips links that have no rel attribute; a null
                // rel argument would throw.
                if (rel.equals(link.rel)) {
                    return link.href;
                }
            }
        }
        return null;
    }
}
