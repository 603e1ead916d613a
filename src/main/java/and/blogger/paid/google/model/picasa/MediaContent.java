package and.blogger.paid.google.model.picasa;

import com.google.api.client.util.Key;

/**
 * Maps the url and type attributes of a media:content element.
 */
public class MediaContent {
    @Key("@url")
    public String url;

    @Key("@type")
    public String type;
}
