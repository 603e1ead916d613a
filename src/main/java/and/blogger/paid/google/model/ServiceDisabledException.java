package and.blogger.paid.google.model;

/**
 * The user's access to the specified service has been disabled.
 */
public class ServiceDisabledException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 4117936295443566206L;

	/**
	 * The user's access to the specified service has been disabled.
	 */
	public ServiceDisabledException() {
		// Default text for when the server gives no detail. The message constructor keeps the
		// server's text, which is not for display.
		super("The user's access to the specified service has been disabled.");
	}

	/**
	 * The user's access to the specified service has been disabled.
	 * 
	 * @param message
	 *            The error message from the server. This may give a hint but
	 *            should never be displayed to the user.
	 */
	public ServiceDisabledException(final String message) {
		super(message);
	}

}
