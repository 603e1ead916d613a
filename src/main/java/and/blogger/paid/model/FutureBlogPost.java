/*
 * Immutable record of a post with a numeric id, a draft flag, a timestamp and the numeric id of a
 * blog. It also holds three password strings, which are returned by getBloggerPwd, getPicasaPwd
 * and getYouTubePwd. Unlike the other post holders, it does not implement Serializable.
 */
package and.blogger.paid.model;

public class FutureBlogPost {

    private final long id;

    private final String title;

    private final String text;

    private final String media;

    private final String labels;

    /**
     * Reported through isDraft.
     */
    private final boolean draft;

    private final long timestamp;

    private final long blogId;

    /**
     * These three strings are kept as passed in and returned unchanged by the matching getters.
     */
    private final String bpwd;
    private final String ppwd;
    private final String ypwd;

    public FutureBlogPost(long id, String title, String text, String media, String labels, boolean draft, long timestamp, long blogId, String bpwd, String ppwd, String ypwd) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.media = media;
        this.labels = labels;
        this.draft = draft;
        this.timestamp = timestamp;
        this.blogId = blogId;
        this.bpwd = bpwd;
        this.ppwd = ppwd;
        this.ypwd = ypwd;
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

    public String getMedia() {
        return media;
    }

    public String getLabels() {
        return labels;
    }

    public boolean isDraft() {
        return draft;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getBlogId() {
        return blogId;
    }

    public String getBloggerPwd() {
        return bpwd;
    }

    public String getPicasaPwd() {
        return ppwd;
    }

    public String getYouTubePwd() {
        return ypwd;
    }
}
