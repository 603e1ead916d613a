package and.blogger.paid.model;

/**
 * The stored Blogger account. Picasa Web and YouTube use it too while their settings say so.
 */
public class BloggerAccount extends AbstractGoogleAccount {
}
