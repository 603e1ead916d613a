package and.blogger.paid.model;

/**
 * A Picasa Web account of its own, used when the settings do not take the Blogger account.
 */
public class PicasaAccount extends AbstractGoogleAccount {
}
