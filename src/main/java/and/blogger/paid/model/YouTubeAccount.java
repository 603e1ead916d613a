package and.blogger.paid.model;

/**
 * A YouTube account of its own, used when the settings do not take the Blogger account.
 */
public class YouTubeAccount extends AbstractGoogleAccount {
}
