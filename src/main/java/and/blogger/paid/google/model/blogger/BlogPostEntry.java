package and.blogger.paid.google.model.blogger;

import and.blogger.paid.google.model.Author;
import and.blogger.paid.google.model.Category;
import and.blogger.paid.google.model.Control;
import and.blogger.paid.google.model.Entry;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.util.Key;
import com.google.api.data.blogger.v2.atom.BloggerAtom;

import java.io.IOException;
import java.util.List;

/**
 * Posted entry information.
 */
public class BlogPostEntry extends Entry {

	/**
	 * The unique ID of the blog post.
	 */
	@Key
	public String id;

	/**
	 * Date and time at which this entry was published.
	 */
	@Key
	public String published;

	@Key
	public String content;

	/**
	 * Information about the author of the blog post.
	 */
	@Key
	public Author author;

	/**
	 * Draft flag.
	 */
	@Key("app:control")
	public Control control;

	/**
	 * Categories that identify the labels of the entry.
	 */
	@Key("category")
	public List<Category> categories;

	/**
	 * If the entry is a draft.
	 * 
	 * @return <code>true</code> if the entry is a draft; otherwise,
	 *         <code>false</code>
	 */
	public boolean isDraft() {
		// A null control means not a draft. Only the exact string "yes" counts, so any other value
		// reads as published.
		return control == null ? false : "yes".equals(control.draft);
	}

	/**
	 * Edits the post entry.
	 */
	public BlogPostEntry executePut(final GoogleTransport transport)
			throws IOException {
		// Sends the edit with the Blogger Atom namespaces, and the result is cast back to
		// BlogPostEntry.
		return (BlogPostEntry) super.executePut(transport,
				BloggerAtom.NAMESPACE_DICTIONARY);
	}

}
