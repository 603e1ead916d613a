package and.blogger.paid.google.model;

/**
 * Base class of the Google authentication errors.
 * <p>
 * If a <code>CaptchaRequiredException</code> is thrown, you should prompt the
 * user to answer the
 * <code>{@link CaptchaRequiredException#getCaptchaUrl()}</code> . The CAPTCHA
 * challenge is encoded with the token
 * <code>{@link CaptchaRequiredException#getCaptchaToken()}</code> , which you
 * must add to the login request parameters for your next login call.
 */
public class GoogleAuthenticationException extends Exception {

	private static final long serialVersionUID = 9054150812804376978L;

	/**
	 * Leaves the message null. As a checked exception, each subclass must be caught or declared by
	 * callers.
	 */
	public GoogleAuthenticationException() {

	}

	/**
	 * Constructs a new exception with the given message.
	 * 
	 * @param message
	 *            The error message.
	 */
	public GoogleAuthenticationException(final String message) {
		super(message);
	}

}
