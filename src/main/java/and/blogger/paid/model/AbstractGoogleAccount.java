/*
 * Holds the credentials that every service's account shares as plain bean properties, and answers
 * the captcha queries of GoogleAccount with null.
 */
package and.blogger.paid.model;

/**
 * A stored account: its row id, user name and password. Each service has its own subclass, so
 * callers tell a Blogger account from a Picasa Web or YouTube one with instanceof.
 */
public abstract class AbstractGoogleAccount implements GoogleAccount {

    /**
     * The database row id set by AbstractAccountManager; 0 until a row is read or inserted.
     */
    private long id;

    private String username;

    private String password;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * No captcha answer is kept, so ClientLogin is asked without one.
     */
    public String getCaptchaToken() {
        return null;
    }

    /**
     * Null like the token, since no answer exists without a token.
     */
    public String getCaptchaAnswer() {
        return null;
    }
}
