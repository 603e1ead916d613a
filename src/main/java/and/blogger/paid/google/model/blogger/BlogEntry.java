package and.blogger.paid.google.model.blogger;

import and.blogger.paid.google.model.Author;
import and.blogger.paid.google.model.Entry;

import com.google.api.client.util.Key;

/**
 * Blog entry of a blogs feed.
 */
public class BlogEntry extends Entry {

    /**
     * Author of the blog.
     */
    @Key
    public Author author;

    /**
     * The ID of a Blog.
     */
    @Key
    public String id;

    /**
     * The dates and times at which this blog was published.
     */
    @Key
    public String published;

}
