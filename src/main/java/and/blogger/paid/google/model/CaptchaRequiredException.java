package and.blogger.paid.google.model;

/**
 * A CAPTCHA is required.
 */
public class CaptchaRequiredException extends GoogleAuthenticationException {

	private static final long serialVersionUID = -3751209110204835717L;

	/**
	 * Both values are stored as given, with no null check. The token must go back with the user's
	 * answer in the next login request.
	 */
	private final String captchaUrl;

	private final String captchaToken;

	/**
	 * A CAPTCHA is required.
	 * 
	 * @param captchaUrl
	 *            URL of the CAPTCHA challenge to show to the user.
	 * @param captchaToken
	 *            An identifier for the user's CAPTCHA challenge. You will
	 *            include this identifier in your new login request.
	 */
	public CaptchaRequiredException(final String captchaUrl,
			final String captchaToken) {
		// The message is fixed; the challenge details are available only through the two getters.
		super("A CAPTCHA is required.");
		this.captchaUrl = captchaUrl;
		this.captchaToken = captchaToken;
	}

	/**
	 * Returns the URL of the CAPTCHA challenge to show to the user.
	 */
	public String getCaptchaUrl() {
		return captchaUrl;
	}

	/**
	 * Returns an identifier for the user's CAPTCHA challenge. You will include
	 * this identifier in your new login request.
	 */
	public String getCaptchaToken() {
		return captchaToken;
	}

}
