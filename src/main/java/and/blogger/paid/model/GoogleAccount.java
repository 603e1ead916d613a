/*
 * Read-only access to a username and password plus a captcha token and its answer.
 */
package and.blogger.paid.model;

public interface GoogleAccount {
    public String getUsername();
    public String getPassword();
    public String getCaptchaToken();
    public String getCaptchaAnswer();
}
