package and.blogger.paid.google.model.blogger;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

/**
 * Extends <code>GoogleUrl</code> for Blogger specific functions.
 */
public class BloggerUrl extends GoogleUrl {
    /**
     * The 1-based index of the first result to be retrieved (for paging).
     */
    @Key("start-index")
    public Integer startIndex;

    /**
     * Maximum number of results to return per query.
     */
    @Key("max-results")
    public Integer maxResults;


    /**
     * A null startIndex or maxResults is left out of the query string.
     */
    public BloggerUrl(String encodedUrl) {
        super(encodedUrl);
    }

    /**
     * Gets a url from a relative url path, appended to the Blogger feeds base URL.
     * 
     * @param path The relative path to add after the Blogger feeds base URL.
     * @return URL from the relative path.
     */
    public static BloggerUrl fromRelativePath(String path) {
        BloggerUrl blogUrl = new BloggerUrl("https://www.blogger.com/feeds/");
        // The path is appended as given and no slash is added. For example, "default/blogs" gives
        // /feeds/default/blogs.
        blogUrl.appendRawPath(path);
        return blogUrl;
    }
}
