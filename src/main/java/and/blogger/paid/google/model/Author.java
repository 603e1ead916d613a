package and.blogger.paid.google.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Author information.
 */
public class Author implements Serializable {
	/** Blog author. */
	@Key
	public String name;

	/** Link for {@link #name}. */
	@Key
	public String uri;
}
