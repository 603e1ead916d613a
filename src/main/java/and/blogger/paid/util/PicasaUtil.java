/*
 * Prepares the shared GoogleTransport for Picasa Web Albums and offers a credential check and a
 * photo upload. The static block, run when this class is first initialized, sets protocol version
 * header "2". It also registers an Atom parser that uses the Picasa namespace dictionary. Every
 * public method first logs in with token type "lh2", so the transport carries a Picasa
 * authorization before any request is built.
 */
package and.blogger.paid.util;

import and.blogger.paid.google.model.GoogleAuthenticationException;
import and.blogger.paid.google.model.picasa.PhotoEntry;
import and.blogger.paid.google.model.picasa.PicasaUrl;
import and.blogger.paid.model.GoogleAccount;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.xml.atom.AtomParser;
import com.google.api.data.picasa.v2.atom.PicasaWebAlbumsAtom;

import java.io.IOException;
import java.io.InputStream;

public final class PicasaUtil extends GoogleUtil {

	static {
		TRANSPORT.setVersionHeader("2");
		final AtomParser parser = new AtomParser();
		parser.namespaceDictionary = PicasaWebAlbumsAtom.NAMESPACE_DICTIONARY;
		TRANSPORT.addParser(parser);
	}

	private PicasaUtil() {
		// nothing to do
	}

	public static void autenticate(final GoogleAccount account)
			throws HttpResponseException, GoogleAuthenticationException,
			IOException {
		authenticateClientLogin(account, "lh2");
	}

	public static void verifyCredentials(final GoogleAccount account)
			throws HttpResponseException, GoogleAuthenticationException,
			IOException {
		autenticate(account);
		final HttpRequest request = TRANSPORT.buildGetRequest();
		request.url = PicasaUrl.fromRelativePath("feed/api/user/default");
		// Fetching the user's default feed tests the login; the body is thrown away, and an error
		// status raises HttpResponseException.
		request.execute().ignore();
	}

	public static String uploadPicture(final GoogleAccount account,
			final InputStream pictureInputStream, final String fileName)
			throws IOException, GoogleAuthenticationException {
		authenticateClientLogin(account, "lh2");
		final PhotoEntry photo = PhotoEntry.executeInsert(TRANSPORT,
				PicasaUrl.fromRelativePath("feed/api/user/"
						+ account.getUsername() + "/albumid/default"),
				pictureInputStream, fileName);
		// The media content URL of the new photo, which Publisher writes into the post.
		return photo.mediaGroup.content.url;
	}

}
