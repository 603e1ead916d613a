/*
 * Signals a login refused because the account's email address is unverified, with a fixed message
 * as its text.
 */
package and.blogger.paid.google.model;

/**
 * The account email address has not been verified.
 */
public class NotVerifiedException extends GoogleAuthenticationException {

	private static final long serialVersionUID = -6094391375735232416L;

	/**
	 * The account email address has not been verified.
	 */
	public NotVerifiedException() {
		super("The account email address has not been verified.");
	}

}
