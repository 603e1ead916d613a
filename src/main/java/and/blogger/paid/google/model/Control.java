package and.blogger.paid.google.model;

import com.google.api.client.util.Key;

/**
 * Contains <code>app:draft</code> information of the entry.
 */
public class Control {

    /**
     * The entry is a draft.
     */
    @Key("app:draft")
    public String draft;
}
