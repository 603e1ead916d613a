/*
 * Signs a Google account in through ClientLogin and keeps the resulting authorization on one
 * shared GoogleTransport. A static block sets that transport up once, with an application name and
 * the Apache low-level HTTP transport. authenticateClientLogin copies the account's credentials
 * and any captcha answer into a ClientLogin request. On success, it puts the returned
 * authorization header on TRANSPORT, so later requests built from TRANSPORT go out signed in. On
 * an HTTP error, it reads the ClientLogin error body and turns each known error code into its own
 * exception.
 */
package and.blogger.paid.util;

import and.blogger.paid.google.model.AccountDeletedException;
import and.blogger.paid.google.model.AccountDisabledException;
import and.blogger.paid.google.model.BadAuthenticationException;
import and.blogger.paid.google.model.CaptchaRequiredException;
import and.blogger.paid.google.model.GoogleAuthenticationException;
import and.blogger.paid.google.model.NotVerifiedException;
import and.blogger.paid.google.model.ServiceDisabledException;
import and.blogger.paid.google.model.ServiceUnavailableException;
import and.blogger.paid.google.model.TermsNotAgreedException;
import and.blogger.paid.google.model.UnknownException;
import and.blogger.paid.model.GoogleAccount;

import com.google.api.client.apache.ApacheHttpTransport;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.auth.clientlogin.ClientLogin;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;

import java.io.IOException;

class GoogleUtil {

	/**
	 * The field is static in this class, so headers and parsers that a subclass adds to it apply
	 * to every request built from it.
	 */
	final static GoogleTransport TRANSPORT = new GoogleTransport();

	static {
		TRANSPORT.applicationName = "blogger-droid";
		// setLowLevelHttpTransport is a static setter, so this choice holds for every
		// HttpTransport in the process, not only TRANSPORT.
		HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);
	}

	public static void authenticateClientLogin(final GoogleAccount account,
			final String authTokenType)
			throws GoogleAuthenticationException, HttpResponseException,
			IOException {
		try {
			ClientLogin authenticator = new ClientLogin();
			authenticator.authTokenType = authTokenType;
			authenticator.username = account.getUsername();
			authenticator.password = account.getPassword();
			authenticator.captchaAnswer = account.getCaptchaAnswer();
			authenticator.captchaToken = account.getCaptchaToken();

			ClientLogin.Response response = authenticator.authenticate();
			// The login is stored on the shared transport rather than returned, so callers must
			// authenticate before building requests, and a later login replaces this one.
			response.setAuthorizationHeader(TRANSPORT);
		} catch (final HttpResponseException e) {
			ClientLogin.ErrorInfo errorInfo = e.response
			.parseAs(ClientLogin.ErrorInfo.class);
			if ("BadAuthentication".equals(errorInfo.error)) {
				throw new BadAuthenticationException();
			}
			if ("NotVerified".equals(errorInfo.error)) {
				throw new NotVerifiedException();
			}
			if ("TermsNotAgreed".equals(errorInfo.error)) {
				throw new TermsNotAgreedException();
			}
			if ("CaptchaRequired".equals(errorInfo.error)) {
				// The URL and token let the caller show the captcha and retry with the answer and
				// token set on the account, which are read above.
				throw new CaptchaRequiredException(errorInfo.captchaUrl, errorInfo.captchaToken);
			}
			if ("Unknown".equals(errorInfo.error)) {
				throw new UnknownException();
			}
			if ("AccountDeleted".equals(errorInfo.error)) {
				throw new AccountDeletedException();
			}
			if ("AccountDisabled".equals(errorInfo.error)) {
				throw new AccountDisabledException();
			}
			if ("ServiceDisabled".equals(errorInfo.error)) {
				throw new ServiceDisabledException();
			}
			if ("ServiceUnavailable".equals(errorInfo.error)) {
				throw new ServiceUnavailableException();
			}
			// Any other error code keeps the original HttpResponseException.
			throw e;
		}
	}

}
