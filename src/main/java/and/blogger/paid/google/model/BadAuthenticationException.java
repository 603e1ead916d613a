package and.blogger.paid.google.model;

/**
 * The login request used a username or password that is not recognized.
 */
public class BadAuthenticationException extends
		GoogleAuthenticationException {

	private static final long serialVersionUID = 7397962119474804770L;

	/**
	 * Uses a fixed message, so no server text is carried. The other constructor keeps the server's
	 * message, which is not for display.
	 */
	public BadAuthenticationException() {
		super("The login request used a username or password that is not recognized.");
	}

	/**
	 * The login request used a username or password that is not recognized.
	 * 
	 * @param message
	 *            The error message from the server. This may give a hint but
	 *            should never be displayed to the user.
	 */
	public BadAuthenticationException(final String message) {
		super(message);
	}

}
