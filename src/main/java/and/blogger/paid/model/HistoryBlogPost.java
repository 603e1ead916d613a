/*
 * Immutable, serializable record of a past post: id, title, text, media keyed by Integer, labels
 * and a creation date.
 */
package and.blogger.paid.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class HistoryBlogPost implements Serializable {

    private static final long serialVersionUID = 611771376709590736L;

    private final long id;

    private final String title;

    private final String text;

    private final Map<Integer, SelectedMedia> media;

    private final String labels;

    /**
     * The same Date object is kept and returned, so a change made to it through either the caller
     * or getCreated shows up here.
     */
    private final Date created;

    public HistoryBlogPost(long id, String title, String text, Map<Integer, SelectedMedia> medias, String labels,
            Date created) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.media = medias;
        this.labels = labels;
        this.created = created;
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

    public String getLabels() {
        return labels;
    }

    public Date getCreated() {
        return created;
    }
}
