/*
 * Wraps a parsed BlogPostEntry together with the position it holds in a list. Title, content,
 * links, post id and labels are read from that entry on every call, with nothing cached.
 */
package and.blogger.paid.model;

import and.blogger.paid.google.model.Category;
import and.blogger.paid.google.model.Link;
import and.blogger.paid.google.model.blogger.BlogPostEntry;

import java.io.Serializable;

public class BlogPost implements Serializable {

    private static final long serialVersionUID = -2183337626352651035L;

    private final BlogPostEntry entry;

    private final int internalPosition;

    public BlogPost(BlogPostEntry entry, int internalPosition) {
        this.entry = entry;
        this.internalPosition = internalPosition;
    }

    public String getTitle() {
        return entry.title;
    }

    public String getContent() {
        return entry.content;
    }

    /**
     * Delegates to Link.find with the entry's links and the relation name edit; getViewUrl does
     * the same with alternate.
     */
    public String getEditUrl() {
        return Link.find(entry.links, "edit");
    }

    public String getViewUrl() {
        return Link.find(entry.links, "alternate");
    }

    public BlogPostEntry getEntry() {
        return entry;
    }

    public int getInternalPosition() {
        return internalPosition;
    }

    /**
     * extracts the blog post id from the entry id
     */
    public String getPostId() {
        // Returns the text between the first and second occurrences of post-, so an id ending in
        // post-123 gives 123. An id without post- yields a one-element array, and index 1 then
        // throws ArrayIndexOutOfBoundsException.
        return entry.id.split("post-")[1];
    }

    public String getLabels() {
        // Null or empty categories give null rather than an empty string.
        if (entry.categories == null || entry.categories.isEmpty()) {
            return null;
        }

        StringBuilder buf = new StringBuilder();
        for (Category category : entry.categories) {
            // Puts a comma only before the second and later terms, so the terms a and b give a,b
            // with no spaces.
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(category.term);
        }
        return buf.toString();
    }
}
