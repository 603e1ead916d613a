package and.blogger.paid.google.model;

import com.google.api.client.util.Key;

/**
 * Author information.
 */
public class Author {
	/** Blog author. */
	@Key
	public String name;

	/** Link for {@link #name}. */
	@Key
	public String uri;
}
