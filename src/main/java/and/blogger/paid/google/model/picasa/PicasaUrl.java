/*
 * Builds Picasa data-API URLs from a fixed base plus a raw relative path; the annotated kinds and
 * max-results fields become query parameters.
 */
package and.blogger.paid.google.model.picasa;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

public class PicasaUrl extends GoogleUrl {

    public PicasaUrl(String encodedUrl) {
        super(encodedUrl);
    }

    @Key
    public String kinds;

    @Key("max-results")
    public Integer maxResults;

    /**
     * The relative path is appended as given, without encoding.
     */
    public static PicasaUrl fromRelativePath(String relativePath) {
        PicasaUrl url = new PicasaUrl("https://picasaweb.google.com/data/");
        url.appendRawPath(relativePath);
        return url;
    }
}
