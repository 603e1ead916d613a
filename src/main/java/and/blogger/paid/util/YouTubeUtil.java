/*
 * Signs in to YouTube with ClientLogin and calls the YouTube data API over the TRANSPORT inherited
 * from GoogleUtil. verifyCredentials checks both the password and that the account has a channel;
 * uploadVideo sends a raw video stream and reduces the reply to the video id. Both authenticate
 * first on every call. The static block, which sets version 2 and the YouTube Atom parser, has run
 * by the time either method makes a request.
 */
package and.blogger.paid.util;

import and.blogger.paid.google.model.GoogleAuthenticationException;
import and.blogger.paid.google.model.youtube.YouTubeEntry;
import and.blogger.paid.google.model.youtube.YouTubeUploadUrl;
import and.blogger.paid.google.model.youtube.YouTubeUrl;
import and.blogger.paid.model.GoogleAccount;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.xml.atom.AtomParser;
import com.google.api.data.youtube.v2.atom.YouTubeAtom;

import java.io.IOException;
import java.io.InputStream;

public final class YouTubeUtil extends GoogleUtil {

	static {
		// Like PicasaUtil's: changes the shared transport when this class loads.
		TRANSPORT.setVersionHeader("2");
		// The parser knows YouTube's namespaces, so replies such as the upload's entry can be
		// parsed into YouTubeEntry.
		final AtomParser parser = new AtomParser();
		parser.namespaceDictionary = YouTubeAtom.NAMESPACE_DICTIONARY;
		TRANSPORT.addParser(parser);
	}

	private YouTubeUtil() {
		// nothing to do
	}

	public static void verifyCredentials(final GoogleAccount account)
			throws HttpResponseException, GoogleAuthenticationException,
			IOException {
		authenticateClientLogin(account, "youtube");
		final HttpRequest request = TRANSPORT.buildGetRequest();
		// An account without a YouTube channel answers 401 here.
		request.url = YouTubeUrl.fromRelativePath("users/default");
		request.execute().ignore();
	}

	/**
	 * Uploads a video to the account's uploads feed and returns the new video's id, the last part
	 * of the returned entry's id, e.g. "tag:youtube.com,2008:video:abc" gives "abc".
	 */
	public static String uploadVideo(final GoogleAccount account,
			final InputStream videoInputStream, final String fileName,
			final Integer size) throws IOException,
			GoogleAuthenticationException {
		authenticateClientLogin(account, "youtube");
		final HttpRequest request = TRANSPORT.buildPostRequest();
		request.url = YouTubeUploadUrl.fromRelativePath("users/default/uploads");
		if (fileName != null) {
			GoogleHeaders.setSlug(request.headers, fileName);
		}
		final InputStreamContent content = new InputStreamContent();
		content.type = "video/*";
		// A known size is sent as the length; null becomes -1, meaning the length is unknown.
		content.length = size != null ? size : -1;
		content.inputStream = videoInputStream;
		request.content = content;
		final YouTubeEntry entry = request.execute().parseAs(YouTubeEntry.class);
		// lastIndexOf returns -1 when the id has no colon, and then the whole id is returned.
		return entry.id.substring(entry.id.lastIndexOf(':') + 1);
	}

}
