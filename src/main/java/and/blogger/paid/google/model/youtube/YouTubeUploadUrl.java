/*
 * Builds upload URLs by appending a raw relative path to a fixed uploads base address that ends in
 * a slash.
 */
package and.blogger.paid.google.model.youtube;

import com.google.api.client.googleapis.GoogleUrl;

public class YouTubeUploadUrl extends GoogleUrl {
    public YouTubeUploadUrl(String url) {
        super(url);
    }

    /**
     * The path is appended as given, without encoding.
     */
    public static YouTubeUploadUrl fromRelativePath(String relativePath) {
        YouTubeUploadUrl url = new YouTubeUploadUrl("https://uploads.gdata.youtube.com/feeds/api/");
        url.appendRawPath(relativePath);
        return url;
    }
}
