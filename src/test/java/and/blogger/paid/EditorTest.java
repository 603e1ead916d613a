/*
 * Drives AdvancedEditorActivity under Robolectric along the paths a user takes: choosing a blog
 * from the title, typing across a pause, adding media through activity results, acting on gallery
 * items, and using drafts. Tests seed accounts, blogs, drafts and "PICCER" preferences through the
 * app's own classes before the editor starts, because the editor reads them during setup. Media
 * comes from the media store in Harness. Every step that posts work to the main thread is followed
 * by idling the main looper before anything is asserted.
 */
package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.db.BlogManager;
import and.blogger.paid.db.BloggerAccountManager;
import and.blogger.paid.util.AppUtil;

import and.blogger.paid.db.AdvancedDraftsManager;
import and.blogger.paid.model.MediaType;
import and.blogger.paid.model.SelectedMedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor itself: its custom title, media in the editor, drafts and its state.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Test
	public void customTitleShowsDefaultBlogAndPicksAnother() {
		// An account is stored before the editor starts; PublishTest shows that without one the
		// editor's start asks for an account.
		BloggerAccountManager accounts = new BloggerAccountManager(RuntimeEnvironment.getApplication());
		accounts.createBloggerAccount("anna", "secret");
		accounts.close();
		BlogManager blogs = new BlogManager(RuntimeEnvironment.getApplication());
		// addBlog returns the stored row, which becomes the default, so the title starts on Alpha;
		// Beta is added second, and the click on list position 1 expects to pick it.
		AppUtil.setDefaultBlog(RuntimeEnvironment.getApplication(), blogs.addBlog("1", "Alpha"));
		blogs.addBlog("2", "Beta");
		blogs.close();

		AdvancedEditorActivity editor = Robolectric.setupActivity(AdvancedEditorActivity.class);
		TextView title = (TextView) editor.getWindow().findViewById(R.id.headerTitleTxtVw);
		assertEquals("Blogger-droid [Alpha]", title.getText().toString());

		// Tapping the title opens a list dialog of the blogs, and idling the looper lets the item
		// click's handling run before the title is read again.
		title.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(1);
		ShadowLooper.idleMainLooper();

		assertEquals("Blogger-droid [Beta]", title.getText().toString());
		// The choice is also stored as the selected blog, not only shown in the title.
		assertEquals("Beta", AppUtil.getSelectedBlog(editor).getBlogName());
	}

	@Test
	public void typedTextSurvivesPauseAndResume() {
		// setup takes the activity through create, start and resume, so the fields exist before
		// they are typed into.
		ActivityController<AdvancedEditorActivity> controller = Robolectric.buildActivity(AdvancedEditorActivity.class).setup();
		AdvancedEditorActivity editor = controller.get();
		((EditText) editor.findViewById(R.id.title)).setText("My day");
		((EditText) editor.findViewById(R.id.text)).setText("It rained.");
		// The text is cleared while the editor is stopped, so the values after resume can only
		// come from what the editor saved on pause, not from the widget's own contents.
		controller.pause().stop();
		((EditText) editor.findViewById(R.id.text)).setText("");
		controller.restart().start().resume();
		ShadowLooper.idleMainLooper();

		assertEquals("My day", ((EditText) editor.findViewById(R.id.title)).getText().toString());
		assertEquals("It rained.", ((EditText) editor.findViewById(R.id.text)).getText().toString());
	}

	private static String text(AdvancedEditorActivity editor, int id) {
		return ((EditText) editor.findViewById(id)).getText().toString();
	}

	/**
	 * The cast is needed because the media list of the advanced editor lives on
	 * BloggerDroidApplication.
	 */
	private static BloggerDroidApplication app() {
		return (BloggerDroidApplication) Harness.app();
	}

	@Test
	public void picturesFromPickerAndCameraAndAVideoJoinTheGalleryAndText() throws Exception {
		// Advanced mode is switched on before the editor opens, so picked media goes to the
		// gallery and into the text.
		Harness.app().getSharedPreferences("PICCER", 0).edit().putBoolean("EDITOR_ADV_MODE", true).commit();
		ActivityController<AdvancedEditorActivity> editor = Harness.open("t", "", "");
		Harness.pick(editor, 6, Harness.media("external/images/media/1", "a.jpg", Harness.jpeg(20, 10)));

		// This menu item starts an activity for a result whose intent carries an EXTRA_OUTPUT Uri,
		// and the photo is expected at that Uri.
		shadowOf(editor.get()).clickMenuItem(8);
		Intent camera = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The bytes are written while the editor is stopped, as when the camera covers it, and
		// before the result arrives, so the editor finds them when it reads the Uri.
		editor.pause().stop();
		Harness.write(photo, Harness.jpeg(20, 10));
		// The result carries no data intent, so the editor must take the photo from the Uri it
		// placed in EXTRA_OUTPUT.
		shadowOf(editor.get()).receiveResult(camera, Activity.RESULT_OK, null);
		editor.restart().start().resume();
		ShadowLooper.idleMainLooper();

		Harness.pick(editor, 12, Harness.media("external/video/media/3", "v.mp4", new byte[] { 1 }));

		// The list keeps the order media was added: the picked picture at 0, the camera photo at
		// 1, the video at 2.
		List<SelectedMedia> media = app().getAdvSelectedPicsAsList();
		assertEquals(photo, media.get(1).getUri());
		assertEquals(MediaType.Video, media.get(2).getMediaType());
		assertEquals(3, ((Gallery) editor.get().findViewById(R.id.gallery)).getAdapter().getCount());
		// The text holds one HTML snippet per item in that same order, with the video built by the
		// video variant.
		assertEquals(AppUtil.buildAdvPicHtml(editor.get(), 0, MediaType.Picture)
				+ AppUtil.buildAdvPicHtml(editor.get(), 1, MediaType.Picture)
				+ AppUtil.buildAdvPicHtml(editor.get(), 2, MediaType.Video), text(editor.get(), R.id.text));
	}

	/** Taps a gallery item and chooses one of its actions. */
	private static void galleryAction(AdvancedEditorActivity editor, int position, int action) {
		Gallery gallery = (Gallery) editor.findViewById(R.id.gallery);
		// No view is passed, and the position doubles as the row id.
		gallery.performItemClick(null, position, position);
		// The action is the row index in the dialog that the gallery tap opens.
		shadowOf(((AlertDialog) Harness.latestDialog()).getListView()).performItemClick(action);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void galleryItemsRotateAndAreRemovedWithTheirTemplate() throws Exception {
		// A custom picture template is set, so the removal below has to take exactly that HTML out
		// of the text and leave "Hi".
		Harness.app().getSharedPreferences("PICCER", 0).edit().putBoolean("EDITOR_ADV_MODE", true)
				.putString("and.blogger.TEMPL_ADV_PICS", "<img src='<thumb_>?w=1' />").commit();
		ActivityController<AdvancedEditorActivity> editor = Harness.open("t", "Hi", "");
		Harness.pick(editor, 6, Harness.media("external/images/media/1", "a.jpg", Harness.jpeg(20, 10)));
		Harness.pick(editor, 6, Harness.media("external/images/media/2", "b.jpg", Harness.jpeg(20, 10)));

		// Action 4 on the second picture leaves its rotation at 1.
		galleryAction(editor.get(), 1, 4);
		assertEquals(1, app().getSelectedMedia(1).getRotation());

		// Action 0 on the first picture asks for confirmation, and the positive button removes it.
		galleryAction(editor.get(), 0, 0);
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, app().getAdvSelectedPics().size());
		// The expected text is built with index 1, the survivor's original position, so removal
		// does not renumber the remaining pictures.
		assertEquals("Hi" + AppUtil.buildAdvPicHtml(editor.get(), 1, MediaType.Picture), text(editor.get(), R.id.text));
	}

	@Test
	public void draftsAreSavedOpenedDiscardedAndTheEditorCleared() throws Exception {
		AdvancedEditorActivity editor = Harness.open("plan", "steps", "work").get();
		// Menu item 1 saves the post as a draft and clears the editor, which the empty title
		// confirms.
		shadowOf(editor).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("", text(editor, R.id.title));

		// Menu item 2 lists the drafts, and position 0 is the draft just saved.
		shadowOf(editor).clickMenuItem(2);
		shadowOf(((AlertDialog) Harness.latestDialog()).getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("plan", text(editor, R.id.title));
		assertEquals("steps", text(editor, R.id.text));
		assertEquals("work", text(editor, R.id.labels));

		// Menu item 4 discards the loaded draft, names it by its title in a toast, and leaves no
		// drafts behind.
		shadowOf(editor).clickMenuItem(4);
		assertEquals("Draft plan discarded", ShadowToast.getTextOfLatestToast());
		assertTrue(AppUtil.getAllAdvancedDrafts(editor).isEmpty());

		((EditText) editor.findViewById(R.id.text)).setText("scratch");
		// Menu item 7 empties the editor.
		shadowOf(editor).clickMenuItem(7);
		assertEquals("", text(editor, R.id.text));
	}

	@Test
	public void aDraftWhoseMediaIsGoneOpensWithoutIt() throws Exception {
		Map<Integer, SelectedMedia> gone = new HashMap<Integer, SelectedMedia>();
		// This Uri is never written to the media store, so opening it throws
		// FileNotFoundException.
		gone.put(0, new SelectedMedia(0, Uri.parse("content://media/external/images/media/9")));
		AdvancedDraftsManager drafts = new AdvancedDraftsManager(Harness.app());
		drafts.addDraft("trip", "photos", gone, "");
		drafts.close();
		ActivityController<AdvancedEditorActivity> controller = Harness.open("", "", "");
		// Picking a picture installs the media store for this test and puts media in the editor
		// that loading the draft must replace.
		Harness.pick(controller, 6, Harness.media("external/images/media/1", "a.jpg", Harness.jpeg(20, 10)));
		AdvancedEditorActivity editor = controller.get();

		shadowOf(editor).clickMenuItem(2);
		shadowOf(((AlertDialog) Harness.latestDialog()).getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();

		// The missing item is dropped with a toast, and the earlier picked picture is gone as
		// well, so loading replaces the editor's media rather than adding to it.
		assertEquals("Some pictures or videos of this post can no longer be found.", ShadowToast.getTextOfLatestToast());
		assertEquals("photos", text(editor, R.id.text));
		assertTrue(app().getAdvSelectedPics().isEmpty());
	}
}
