package and.blogger.paid.google.model.picasa;

import com.google.api.client.util.Key;

/**
 * Wraps the single media:content child that the feed parser fills in.
 */
public class MediaGroup {
    @Key("media:content")
    public MediaContent content;
}
