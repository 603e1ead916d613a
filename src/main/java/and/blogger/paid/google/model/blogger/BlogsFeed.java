/*
 * Maps a feed of blogs into a list of blog entries, fetched with one GET through the shared Feed
 * helper.
 */
package and.blogger.paid.google.model.blogger;

import and.blogger.paid.google.model.Feed;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

public class BlogsFeed extends Feed {

	/**
	 * List of blogs.
	 * 
	 * @see #links
	 */
	@Key("entry")
	public List<BlogEntry> blogs;

	public static BlogsFeed executeGet(final GoogleTransport transport,
			final GoogleUrl url) throws IOException {
		// The cast holds because the helper parses the response as the class it is given.
		return (BlogsFeed) Feed.executeGet(transport, url, BlogsFeed.class);
	}

}
