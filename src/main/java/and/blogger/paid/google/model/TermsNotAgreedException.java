/*
 * Signals a login refused because the account holder has not agreed to the terms of service, with
 * a fixed message as its text.
 */
package and.blogger.paid.google.model;

/**
 * The user has not agreed to the terms of service.
 */
public class TermsNotAgreedException extends GoogleAuthenticationException {

	private static final long serialVersionUID = 2734605128373840125L;

	/**
	 * The user has not agreed to the terms of service.
	 */
	public TermsNotAgreedException() {
		super("The user has not agreed to the terms of service.");
	}

}
