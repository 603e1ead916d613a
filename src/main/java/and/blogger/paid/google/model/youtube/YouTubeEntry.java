/*
 * Feed entry that adds a parsed id field to the inherited Entry fields.
 */
package and.blogger.paid.google.model.youtube;

import and.blogger.paid.google.model.Entry;

import com.google.api.client.util.Key;

public class YouTubeEntry extends Entry {

    @Key
    public String id;
}
