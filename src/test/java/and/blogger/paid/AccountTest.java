/*
 * Drives the account screens and the blog list against the GoogleServices instance held in google,
 * checking what each screen stores and which dialog it ends on. Each test adds accounts and blogs
 * to that instance, acts on the real screen, and calls Harness.finish before asserting on what the
 * background work left; Harness.latestDialog gives the dialog to check. A test that stops the
 * service starts a new one at the end, because later tests use the google field.
 */
package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.util.AppUtil;

import and.blogger.paid.db.BlogManager;
import and.blogger.paid.model.PicasaAccount;
import and.blogger.paid.model.YouTubeAccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GoogleServices;

/**
 * The account screens verify with Blogger, Picasa Web and YouTube; the blog list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithGoogle {

	/**
	 * Fills in and saves the Blogger account form. remember sets the save-password box, and the
	 * asserts read stored values through the returned screen.
	 */
	private BloggerAccountActivity save(String username, String password, boolean remember) throws Exception {
		BloggerAccountActivity screen = Robolectric.setupActivity(BloggerAccountActivity.class);
		((EditText) screen.findViewById(R.id.username)).setText(username);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((CheckBox) screen.findViewById(R.id.cbSavePassword)).setChecked(remember);
		screen.findViewById(R.id.btnSaveBloggerAccount).performClick();
		Harness.finish();
		return screen;
	}

	@Test
	public void verifiesTheAccountStoresTheBlogsAndPicksTheDefault() throws Exception {
		google.addAccount("anna", "secret");
		google.addBlog("anna", "Alpha");
		google.addBlog("anna", "Beta");

		BloggerAccountActivity screen = save("anna", "secret", true);
		// A successful check ends on the default-blog choice; clicking row 1 picks the second blog
		// that was added.
		AlertDialog choice = (AlertDialog) Harness.latestDialog();
		shadowOf(choice.getListView()).performItemClick(1);

		assertEquals("Beta", AppUtil.getSelectedBlog(screen).getBlogName());
		// With remember on, the password is stored exactly as typed.
		assertEquals("secret", AppUtil.getBloggerAccount(screen).getPassword());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Joins the title and the message as "Title: message", the form the dialog asserts compare
	 * against.
	 */
	private static String dialogText() {
		ShadowAlertDialog dialog = shadowOf((AlertDialog) Harness.latestDialog());
		return dialog.getTitle() + ": " + dialog.getMessage();
	}

	@Test
	public void wrongPasswordCaptchaAndNoServiceShowTheirDialogs() throws Exception {
		google.addAccount("anna", "secret");
		save("anna", "guess", true);
		assertEquals("Problems: The login request used a username or password that is not recognized.", dialogText());

		// Setting captchaRequired on the account makes the next login ask for a captcha, which is
		// shown as a dialog of its own.
		google.addAccount("anna", "secret").captchaRequired = true;
		save("anna", "secret", true);
		assertEquals("Captcha required at http://www.blogger.com", shadowOf((AlertDialog) Harness.latestDialog()).getTitle().toString());

		// With the service stopped, the login cannot connect and the refusal reaches the problems
		// dialog; the service is started again for later tests.
		google.stop();
		save("anna", "secret", true);
		assertEquals("Problems: Connection to https://www.google.com refused", dialogText());
		google = GoogleServices.start();
	}

	@Test
	public void servicesNotActivatedShowTheInfoAndAForgottenPasswordIsNotStored() throws Exception {
		// Both services are switched off, so the info dialog after the blog choice names both
		// missing set-ups.
		GoogleServices.Account account = google.addAccount("anna", "secret");
		account.picasaActivated = false;
		account.youTubeActivated = false;
		google.addBlog("anna", "Alpha");

		BloggerAccountActivity screen = save("anna", "secret", false);
		shadowOf(((AlertDialog) Harness.latestDialog()).getListView()).performItemClick(0);

		String info = dialogText();
		assertTrue(info, info.startsWith("Info: This account has no Picasa Web albums yet"));
		assertTrue(info, info.contains("no YouTube channel yet"));
		// Without remember, the stored password is empty rather than null.
		assertEquals("", AppUtil.getBloggerAccount(screen).getPassword());
		assertEquals("Alpha", AppUtil.getSelectedBlog(screen).getBlogName());
	}

	@Test
	public void theAccountActionVerifiesAtOnce() throws Exception {
		Harness.signedIn(google, true);
		// When started with the account action, the screen checks the account without a save click
		// and goes straight to the blog choice.
		Robolectric.buildActivity(BloggerAccountActivity.class, new Intent(Constants.ACTION_ACCOUNT)).setup();
		Harness.finish();

		assertEquals("Select the default blog", shadowOf((AlertDialog) Harness.latestDialog()).getTitle().toString());
	}

	@Test
	public void blogListRefreshesFromBloggerAndTicksTheDefault() throws Exception {
		Harness.signedIn(google, true);
		google.addBlog("anna", "Beta");
		BlogListActivity list = Robolectric.setupActivity(BlogListActivity.class);
		// Only the blog stored at sign-in is listed before the refresh, although the service now
		// has two.
		assertEquals(1, list.getListAdapter().getCount());

		// Menu item 1 is the refresh; afterwards the new blog shows as a second row.
		shadowOf(list).clickMenuItem(1);
		Harness.finish();

		ListView view = list.getListView();
		assertEquals(2, view.getAdapter().getCount());
		((RadioButton) view.getAdapter().getView(1, null, view)).setChecked(true);
		// Ticking the second row's radio button just above is what selects the blog read here.
		assertEquals("Beta", AppUtil.getSelectedBlog(list).getBlogName());

		// a refresh that fails after the screen was closed shows nothing on its gone window
		google.stop();
		// A second list starts a refresh against the stopped service and is destroyed before the
		// failure arrives; its progress window must end up closed.
		ActivityController<BlogListActivity> closed = Robolectric.buildActivity(BlogListActivity.class).setup();
		shadowOf(closed.get()).clickMenuItem(1);
		closed.pause().stop().destroy();
		Harness.finish();
		assertTrue(!((ProgressDialog) Harness.latestDialog()).isShowing());
		google = GoogleServices.start();
	}

	/** Either service screen: the Blogger account toggle, then a separate account verified. */
	private void ownAccountScreen(Class<? extends Activity> type, String otherUser) throws Exception {
		Harness.signedIn(google, true);
		google.addAccount(otherUser, "pw");
		Activity screen = Robolectric.setupActivity(type);
		EditText username = (EditText) screen.findViewById(R.id.username);
		// While the Blogger account is in use, the field shows its user name and cannot be edited.
		assertEquals("anna", username.getText().toString());
		assertTrue(!username.isEnabled());

		((CheckBox) screen.findViewById(R.id.cbUseBloggerAcc)).setChecked(false);
		// Unticking empties the field so a separate account can be typed in.
		assertEquals("", username.getText().toString());
		username.setText(otherUser);
		((EditText) screen.findViewById(R.id.password)).setText("pw");
		screen.findViewById(R.id.btnSaveAccount).performClick();
		Harness.finish();
		// The separate account passes the check and a success dialog follows.
		assertEquals("Success: The account was verified.", dialogText());

		((EditText) screen.findViewById(R.id.password)).setText("wrong");
		// A wrong password for the same account ends on the problems dialog.
		screen.findViewById(R.id.btnSaveAccount).performClick();
		Harness.finish();
		assertEquals("Problems: The login request used a username or password that is not recognized.", dialogText());

		// a check that ends after the screen was closed shows nothing and leaves no progress window
		ActivityController<? extends Activity> closed = Robolectric.buildActivity(type).setup();
		closed.get().findViewById(R.id.btnSaveAccount).performClick();
		closed.pause().stop().destroy();
		Harness.finish();
		assertTrue(!((ProgressDialog) Harness.latestDialog()).isShowing());

		// A fresh screen is opened; ticking the box shows the Blogger user again, and the box is
		// then unticked before returning.
		CheckBox box = (CheckBox) Robolectric.setupActivity(type).findViewById(R.id.cbUseBloggerAcc);
		box.setChecked(true);
		assertEquals("anna", ((EditText) box.getRootView().findViewById(R.id.username)).getText().toString());
		box.setChecked(false);
	}

	@Test
	public void picasaScreenTakesTheBloggerAccountOrItsOwn() throws Exception {
		ownAccountScreen(PicasaAccountActivity.class, "pete");
		// The account stored last is the separate one, kept with an empty password.
		PicasaAccount account = (PicasaAccount) AppUtil.getPicasaAccount(Harness.app());
		assertEquals("pete", account.getUsername());
		assertEquals("", account.getPassword());

		// With Picasa Web switched off for that account, the check ends on an info dialog carrying
		// the 404 reply.
		google.addAccount("pete", "pw").picasaActivated = false;
		PicasaAccountActivity screen = (PicasaAccountActivity) Robolectric.setupActivity(PicasaAccountActivity.class);
		((EditText) screen.findViewById(R.id.password)).setText("pw");
		screen.findViewById(R.id.btnSaveAccount).performClick();
		Harness.finish();
		assertTrue(dialogText().startsWith("Info: 404 Not Found"));
	}

	@Test
	public void youTubeScreenTakesTheBloggerAccountOrItsOwn() throws Exception {
		ownAccountScreen(YouTubeAccountActivity.class, "yuri");
		YouTubeAccount account = (YouTubeAccount) AppUtil.getYouTubeAccount(Harness.app());
		assertEquals("yuri", account.getUsername());

		// With YouTube switched off, the check gets 401, the answer verifyCredentials receives for
		// an account without a channel.
		google.addAccount("yuri", "pw").youTubeActivated = false;
		YouTubeAccountActivity screen = (YouTubeAccountActivity) Robolectric.setupActivity(YouTubeAccountActivity.class);
		((EditText) screen.findViewById(R.id.password)).setText("pw");
		screen.findViewById(R.id.btnSaveAccount).performClick();
		Harness.finish();
		assertTrue(dialogText().startsWith("Info: 401 Unauthorized"));
	}
}
