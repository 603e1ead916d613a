/*
 * Post variant identical to its parent; both constructors only delegate to AbstractNewBlogPost.
 */
package and.blogger.paid.model;

public class NewBlogPost extends AbstractNewBlogPost {

    private static final long serialVersionUID = -5607005358061652045L;

    public NewBlogPost() {
        super();
    }

    public NewBlogPost(String title, String text, String media, String labels) {
        super(title, text, media, labels);
    }
}
