/*
 * Serializable, immutable holder of a post's title, text, media and labels, each kept as a plain
 * string.
 */
package and.blogger.paid.model;

import java.io.Serializable;

public class FailedBlogPost implements Serializable {

    private static final long serialVersionUID = -5765821535309143449L;

    private final String title;

    private final String text;

    /**
     * The media here is a single string, unlike the Integer-keyed SelectedMedia map that the draft
     * classes hold.
     */
    private final String media;

    private final String labels;

    public FailedBlogPost(String title, String text, String media, String labels) {
        this.title = title;
        this.text = text;
        this.media = media;
        this.labels = labels;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getMedia() {
        return media;
    }

    public String getLabels() {
        return labels;
    }
}
