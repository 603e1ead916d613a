package and.blogger.paid.google.model;

/**
 * The user account has been deleted.
 */
public class AccountDeletedException extends GoogleAuthenticationException {

	/**
	 * Kept fixed so serialized instances of this exception stay readable; change it only if the
	 * serialized fields change.
	 */
	private static final long serialVersionUID = 5426120595643633274L;

	/**
	 * The user account has been deleted.
	 */
	public AccountDeletedException() {
		super("The user account has been deleted.");
	}

	/**
	 * The user account has been deleted.
	 * 
	 * @param message
	 *            The error message from the server. This may give a hint but
	 *            should never be displayed to the user.
	 */
	public AccountDeletedException(final String message) {
		super(message);
	}

}
