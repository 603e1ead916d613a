/*
 * Carries a post under edit as a plain serializable bean: title, text, media string, labels and
 * the draft it came from. Fields are set one by one or through the four-argument constructor,
 * which leaves draftId at 0.
 */
package and.blogger.paid.model;

import java.io.Serializable;

/**
 * The post being written in an editor, as NewBlogPostManager stores it between pause and resume.
 * media is the string form of AppUtil.parseAdvMediaToString.
 */
public abstract class AbstractNewBlogPost implements Serializable {

    /**
     * A fixed serial id keeps stored posts readable for as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 2262385430947296523L;

    private String title;

    private String text;

    private String media;

    private String labels;

    /**
     * The id of the draft the post was opened from, 0 for none.
     */
    private int draftId;

    /**
     * Builds an empty post to be filled through the setters; every field starts as null or 0.
     */
    public AbstractNewBlogPost() {
    }

    public AbstractNewBlogPost(String title, String text, String media, String labels) {
        this.title = title;
        this.text = text;
        this.media = media;
        this.labels = labels;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }
}
