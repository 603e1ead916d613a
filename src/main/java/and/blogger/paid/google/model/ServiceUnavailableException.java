package and.blogger.paid.google.model;

/**
 * The service is not available; try again later.
 */
public class ServiceUnavailableException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 935777712251235125L;

	public ServiceUnavailableException() {
		// Marks a temporary condition, so a retry later may succeed, unlike the account and
		// credential errors.
		super("The service is not available; try again later.");

	}

	/**
	 * The service is not available; try again later.
	 * 
	 * @param message
	 *            The error message from the server. This may give a hint but
	 *            should never be displayed to the user.
	 */
	public ServiceUnavailableException(final String message) {
		super(message);
	}

}
