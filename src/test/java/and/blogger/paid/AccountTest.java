package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.util.AppUtil;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GoogleServices;

/**
 * Job 1: the Blogger account screen verifies with Blogger, Picasa Web and YouTube.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private GoogleServices google;

	@Before
	public void startGoogle() throws Exception {
		google = GoogleServices.start();
	}

	@After
	public void stopGoogle() {
		google.stop();
	}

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
		AlertDialog choice = (AlertDialog) Harness.latestDialog();
		shadowOf(choice.getListView()).performItemClick(1);

		assertEquals("Beta", AppUtil.getSelectedBlog(screen).getBlogName());
		assertEquals("secret", AppUtil.getBloggerAccount(screen).getPassword());
		assertTrue(screen.isFinishing());
	}
}
