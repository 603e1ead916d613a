/*
 * Builds YouTube feed API URLs: fromRelativePath appends a raw, unencoded path to a fixed base
 * that ends in a slash.
 */
package and.blogger.paid.google.model.youtube;

import com.google.api.client.googleapis.GoogleUrl;

public class YouTubeUrl extends GoogleUrl {
    public YouTubeUrl(String url) {
        super(url);
    }

    public static YouTubeUrl fromRelativePath(String relativePath) {
        YouTubeUrl url = new YouTubeUrl("https://gdata.youtube.com/feeds/api/");
        url.appendRawPath(relativePath);
        return url;
    }
}
