/*
 * Sends Blogger requests through the static GoogleUtil.TRANSPORT: publishing, updating and
 * deleting posts, adding comments, and reading the user's blogs and published posts. Each request
 * method first calls GoogleUtil.authenticateClientLogin with the "blogger" service. The static
 * initializer runs when the class loads, before any request. It sets protocol version 2 and
 * registers an Atom parser with the Blogger namespaces. getAvailableBlogs also resets the locally
 * stored blogs and the default-blog preference that AppUtil reads.
 */
package and.blogger.paid.util;

import and.blogger.paid.Constants;
import and.blogger.paid.db.BlogManager;
import and.blogger.paid.google.model.Category;
import and.blogger.paid.google.model.Control;
import and.blogger.paid.google.model.Entry;
import and.blogger.paid.google.model.GoogleAuthenticationException;
import and.blogger.paid.google.model.blogger.BlogEntry;
import and.blogger.paid.google.model.blogger.BlogPostEntry;
import and.blogger.paid.google.model.blogger.BlogPostsFeed;
import and.blogger.paid.google.model.blogger.BloggerUrl;
import and.blogger.paid.google.model.blogger.BlogsFeed;
import and.blogger.paid.model.Blog;
import and.blogger.paid.model.BlogPost;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.model.PublishedBlogPosts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.xml.atom.AtomParser;
import com.google.api.data.blogger.v2.atom.BloggerAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BloggerUtil extends GoogleUtil {

  static {
    // This changes the static transport held by GoogleUtil, which other code reaching
    // GoogleUtil.TRANSPORT also uses.
    GoogleUtil.TRANSPORT.setVersionHeader("2");
    final AtomParser parser = new AtomParser();
    parser.namespaceDictionary = BloggerAtom.NAMESPACE_DICTIONARY;
    GoogleUtil.TRANSPORT.addParser(parser);
  }

  private BloggerUtil() {
  }

  /**
   * Publish blog post.
   * 
   * @param account Blogger account.
   * @return The published blog post.
   */
  public static BlogPost publishBlogPost(final BloggerAccount account, final String title,
      final String content, final List<String> labels, final String blogId, final boolean draft)
    throws HttpResponseException, IOException, GoogleAuthenticationException {

    // Authenticate with Blogger
    GoogleUtil.authenticateClientLogin(account, "blogger");

    // Posts go to the blog's default posts feed, "<blogId>/posts/default".
    final BloggerUrl bloggerUrl = BloggerUrl.fromRelativePath(blogId + "/posts/default");

    BlogPostEntry entry = new BlogPostEntry();
    entry.title = title;
    entry.content = content;

    entry.categories = BloggerUtil.createBlogPostLables(labels);

    // Perhaps publish the post as a draft
    if (draft) {
      final Control ctrl = new Control();
      // A Control with draft "yes" asks Blogger to store the post unpublished. Without it, the
      // post is published.
      ctrl.draft = "yes";
      entry.control = ctrl;
    }

    // Publish the post
    entry = BlogPostsFeed.executeInsert(GoogleUtil.TRANSPORT, bloggerUrl, entry);
    return new BlogPost(entry, 0);
  }

  public static List<Category> createBlogPostLables(final List<String> labels) {
    // Returns null for no labels, so the entry carries no categories at all rather than an empty
    // list.
    List<Category> categories = null;
    if ((labels != null) && !labels.isEmpty()) {
      categories = new ArrayList<Category>();
      for (final String label : labels) {
        final Category category = new Category();
        // Each label becomes an Atom category under the Blogger label scheme.
        category.scheme = "http://www.blogger.com/atom/ns#";
        category.term = label;
        categories.add(category);
      }
    }
    return categories;
  }

  /** Delete a blog blog post. */
  public static void deleteBlogPost(final BloggerAccount account, final BlogPost blogPost)
    throws HttpResponseException, IOException, GoogleAuthenticationException {
    GoogleUtil.authenticateClientLogin(account, "blogger");
    blogPost.getEntry().executeDelete(GoogleUtil.TRANSPORT);
  }

  /**
   * Update a blog post.
   * 
   * @param account Blogger account.
   * @param blogPost The {@link BlogPost} to update.
   */
  public static void updateBlogPost(final BloggerAccount account, final BlogPost blogPost)
    throws HttpResponseException, IOException,GoogleAuthenticationException {
    GoogleUtil.authenticateClientLogin(account, "blogger");
    blogPost.getEntry().executePut(GoogleUtil.TRANSPORT);
  }

  public static void publishComment(final BloggerAccount account, final String blogId,
      final String postId, final String comment) throws HttpResponseException,
      IOException, GoogleAuthenticationException {

    GoogleUtil.authenticateClientLogin(account, "blogger");

    // Comments go to the post's own comment feed, "<blogId>/<postId>/comments/default".
    final BloggerUrl url = BloggerUrl.fromRelativePath(blogId + "/" + postId
        + "/comments/default");

    final BlogPostEntry entry = new BlogPostEntry();
    entry.content = comment;

    Entry.executePost(TRANSPORT, url, entry, BloggerAtom.NAMESPACE_DICTIONARY);
  }

  /**
   * Return blogs available to the user.
   * 
   * @param ctx The application context.
   * @return The blogs available to the user.
   * @throws IOException, GoogleAuthenticationException
   */
  public static List<Blog> getAvailableBlogs(final Context ctx, final BloggerAccount account)
    throws IOException, GoogleAuthenticationException {

    GoogleUtil.authenticateClientLogin(account, "blogger");

    final List<Blog> blogs = new ArrayList<Blog>();
    final BloggerUrl bloggerUrl = BloggerUrl.fromRelativePath("default/blogs");
    // The feed is fetched before anything local is touched, so a network or authentication failure
    // leaves the stored blogs and the default choice in place.
    final BlogsFeed feed = BlogsFeed.executeGet(GoogleUtil.TRANSPORT, bloggerUrl);

    // Store blogs in database
    final BlogManager manager = new BlogManager(ctx);
    // Stored blogs are replaced, not merged, and the default-blog id is removed with them.
    // getSelectedBlog then reads 0 until setDefaultBlog runs again.
    manager.deleteBlogs();

    // Remove default blog from preferences
    final SharedPreferences.Editor editor = ctx.getSharedPreferences(Constants.PREFS_NAME,
        Context.MODE_PRIVATE).edit();
    editor.remove(Constants.PREFS_DEFAULT_BLOG);
    editor.commit();

    if (feed.blogs != null) {
      for (final BlogEntry blogEntry : feed.blogs) {
        // The stored blog id is the text after "blog-" in the entry id: an id ending in "blog-123"
        // stores "123".
        blogs.add(manager.addBlog(blogEntry.id.split("blog-")[1], blogEntry.title));
      }
    }
    manager.close();
    return blogs;
  }

  public static PublishedBlogPosts getPublishedPosts(final BloggerAccount account, final Blog blog,
      final int startIndex, final int maxResults) throws IOException, GoogleAuthenticationException {

    GoogleUtil.authenticateClientLogin(account, "blogger");

    final BloggerUrl bloggerUrl = BloggerUrl.fromRelativePath(blog.getBlogId() + "/posts/default");
    // startIndex and maxResults select one page of the feed. Both are returned in
    // PublishedBlogPosts along with the feed's totalResults.
    bloggerUrl.maxResults = maxResults;
    bloggerUrl.startIndex = startIndex;

    final BlogPostsFeed feed = BlogPostsFeed.executeGet(TRANSPORT, bloggerUrl);

    final List<BlogPost> blogPosts = new ArrayList<BlogPost>();

    if (feed.posts != null) {
      int counter = 0;
      for (final BlogPostEntry entry : feed.posts) {
        // The index counts from 0 within this page, not across the whole feed.
        blogPosts.add(new BlogPost(entry, counter++));
      }
    }
    return new PublishedBlogPosts(feed.totalResults, startIndex, maxResults, blogPosts);
  }
}
