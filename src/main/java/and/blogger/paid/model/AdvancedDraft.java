/*
 * Immutable, serializable snapshot of a saved draft: a numeric id, a title, a text, a tags string
 * and media keyed by Integer. The map is stored by reference as passed, so later changes the
 * caller makes to it show through getMedia.
 */
package and.blogger.paid.model;

import java.io.Serializable;
import java.util.Map;

public class AdvancedDraft implements Serializable {

    private static final long serialVersionUID = -4067132430220602635L;

    /**
     * Placeholder title; the same value is also returned by getNoTitle.
     */
    public static final String NO_TITLE = "?";

    private final long id;

    private final String title;

    private final String text;

    /**
     * Its values are SelectedMedia, which write their Uri as a string when serialized.
     */
    private final Map<Integer, SelectedMedia> media;

    private final String tags;

    public AdvancedDraft(long id, String title, String text, Map<Integer, SelectedMedia> medias, String tags) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.media = medias;
        this.tags = tags;
    }

    public static String getNoTitle() {
        return NO_TITLE;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Map<Integer, SelectedMedia> getMedia() {
        return media;
    }

    public String getTags() {
        return tags;
    }
}
