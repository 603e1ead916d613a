package and.blogger.paid.google.model.blogger;

import and.blogger.paid.google.model.Feed;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;
import com.google.api.data.blogger.v2.atom.BloggerAtom;

import java.io.IOException;
import java.util.List;

/**
 * Metadata for a blog feed.
 */
public class BlogPostsFeed extends Feed {

    /**
     * List of blog posts.
     * 
     * @see #links
     */
    @Key("entry")
    public List<BlogPostEntry> posts;

    /**
     * Start index when requesting start-index in the Blogger feed request.
     */
    @Key("openSearch:startIndex")
    public int startIndex;

    /**
     * Number of results to retrieve per page.
     */
    @Key("openSearch:itemsPerPage")
    public int itemsPerPage;

    /**
     * The cast holds because Feed.executeGet parses the response into BlogPostsFeed.class.
     */
    public static BlogPostsFeed executeGet(GoogleTransport transport, GoogleUrl url)
            throws IOException {
        return (BlogPostsFeed) Feed.executeGet(transport, url, BlogPostsFeed.class);
    }

    /**
     * Sends with the Blogger Atom namespaces. The reply is parsed as the entry's runtime class, so
     * the cast holds.
     */
    public static BlogPostEntry executeInsert(GoogleTransport transport, GoogleUrl url,
            BlogPostEntry entry) throws IOException {
        return (BlogPostEntry) Feed.executeInsert(transport, url, BloggerAtom.NAMESPACE_DICTIONARY,
                entry);
    }

}
