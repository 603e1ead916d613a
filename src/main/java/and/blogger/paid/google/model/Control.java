package and.blogger.paid.google.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Contains <code>app:draft</code> information of the entry.
 */
public class Control implements Serializable {

    /**
     * The entry is a draft.
     */
    @Key("app:draft")
    public String draft;
}
