/*
 * Maps the scheme and term attributes of an Atom category element onto public fields that the XML
 * parser fills.
 */
package and.blogger.paid.google.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * A category of an entry; Blogger keeps a post's labels as categories.
 */
public class Category implements Serializable {

    @Key("@scheme")
    public String scheme;

    @Key("@term")
    public String term;
}
