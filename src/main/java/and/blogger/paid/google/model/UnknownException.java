package and.blogger.paid.google.model;

/**
 * Unknown error.
 */
public class UnknownException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 7726629166291864481L;

	/**
	 * The error is unknown or unspecified; the request contained invalid input
	 * or was malformed.
	 */
	public UnknownException() {
		// Fallback for errors the server does not classify or for malformed requests. The message
		// text states both cases.
		super(
				"The error is unknown or unspecified; the request contained "
						+ "invalid input or was malformed.");
	}

	/**
	 * The error is unknown exception.
	 * 
	 * @param message
	 *            The error message from the server. This may give a hint but
	 *            should never be displayed to the user.
	 */
	public UnknownException(final String message) {
		super(message);
	}

}
