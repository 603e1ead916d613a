/*
 * Post variant that adds nothing to AbstractNewBlogPost; both constructors pass straight through
 * to it.
 */
package and.blogger.paid.model;

public class NewAdvancedBlogPost extends AbstractNewBlogPost {

    private static final long serialVersionUID = -4302515682957089370L;

    public NewAdvancedBlogPost() {
        super();
    }

    public NewAdvancedBlogPost(String title, String text, String media, String labels) {
        super(title, text, media, labels);
    }
}
