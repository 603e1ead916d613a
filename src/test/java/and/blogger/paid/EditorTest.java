package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.db.BlogManager;
import and.blogger.paid.db.BloggerAccountManager;
import and.blogger.paid.util.AppUtil;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor's own state: its custom title and what survives pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Test
	public void customTitleShowsDefaultBlogAndPicksAnother() {
		BloggerAccountManager accounts = new BloggerAccountManager(RuntimeEnvironment.getApplication());
		accounts.createBloggerAccount("anna", "secret");
		accounts.close();
		BlogManager blogs = new BlogManager(RuntimeEnvironment.getApplication());
		AppUtil.setDefaultBlog(RuntimeEnvironment.getApplication(), blogs.addBlog("1", "Alpha"));
		blogs.addBlog("2", "Beta");
		blogs.close();

		AdvancedEditorActivity editor = Robolectric.setupActivity(AdvancedEditorActivity.class);
		TextView title = (TextView) editor.getWindow().findViewById(R.id.headerTitleTxtVw);
		assertEquals("Blogger-droid [Alpha]", title.getText().toString());

		title.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(1);
		ShadowLooper.idleMainLooper();

		assertEquals("Blogger-droid [Beta]", title.getText().toString());
		assertEquals("Beta", AppUtil.getSelectedBlog(editor).getBlogName());
	}

	@Test
	public void typedTextSurvivesPauseAndResume() {
		ActivityController<AdvancedEditorActivity> controller = Robolectric.buildActivity(AdvancedEditorActivity.class).setup();
		AdvancedEditorActivity editor = controller.get();
		((EditText) editor.findViewById(R.id.title)).setText("My day");
		((EditText) editor.findViewById(R.id.text)).setText("It rained.");
		controller.pause().stop();
		((EditText) editor.findViewById(R.id.text)).setText("");
		controller.restart().start().resume();
		ShadowLooper.idleMainLooper();

		assertEquals("My day", ((EditText) editor.findViewById(R.id.title)).getText().toString());
		assertEquals("It rained.", ((EditText) editor.findViewById(R.id.text)).getText().toString());
	}
}
