package and.blogger.paid.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of published posts. startIndex is 1-based.
 */
public class PublishedBlogPosts implements Serializable {

    private static final long serialVersionUID = 4813331444001276382L;

    private int totalPublishedBlogs;

    private final int startIndex;

    private final int maxResult;

    private final List<BlogPost> blogPosts;

    public PublishedBlogPosts(int totalResults, int startIndex, int maxResult, List<BlogPost> blogPosts) {
        this.totalPublishedBlogs = totalResults;
        this.startIndex = startIndex;
        this.maxResult = maxResult;
        this.blogPosts = blogPosts;
    }

    public int getTotalPublishedBlogs() {
        return totalPublishedBlogs;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getMaxResult() {
        return maxResult;
    }

    public List<BlogPost> getBlogPosts() {
        return blogPosts;
    }

    /**
     * removes the blog post from the internal list and
     * returns a boolean, whether the blog id range has
     * to be reloaded.
     *
     * This should only happen if the total number of posts
     * is below the current start index and if this start index
     * is not 1 (there is no lower number than 1).
     */
    public boolean removeBlogPost(int position) {

        blogPosts.remove(position);
        totalPublishedBlogs--;

        // Example: startIndex 26 and total 26. After a removal the total is 25, which is below 26,
        // so the page must be reloaded.
        return totalPublishedBlogs < startIndex && startIndex != 1;
    }

    /**
     * Only the first page, startIndex 1, has nothing newer.
     */
    public boolean hasNewerPosts() {
        return startIndex > 1;
    }

    public boolean hasOlderPosts() {
        // Example: startIndex 1, 25 posts and a total of 30. The last index shown is 25, which is
        // below 30, so older posts exist.
        return ((startIndex + blogPosts.size() - 1) < totalPublishedBlogs);
    }
}
