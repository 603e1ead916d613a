package and.blogger.paid.google.model;

/**
 * The user account has been disabled.
 */
public class AccountDisabledException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 3383519849269660633L;

	/**
	 * The user account has been disabled.
	 */
	public AccountDisabledException() {
		// Default text for when the server gives no message. The other constructor carries the
		// server's message instead.
		super("The user account has been disabled.");
	}

	/**
	 * The user account has been disabled.
	 * 
	 * @param message
	 *            The error message from the server. This may give a hint but
	 *            should never be displayed to the user.
	 */
	public AccountDisabledException(final String message) {
		super(message);
	}

}
