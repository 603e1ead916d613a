/*
 * Publishing tests end to end: each signs in with GoogleServices from WithGoogle, types a post in
 * the editor, clicks Post, runs the service the editor started, and waits on the communicator pool
 * before reading what GoogleServices received. They cover the settings that shape text, a missing
 * account, blog or password, picture scaling and placement, videos, failures and their
 * notifications, and tapping a notification. Settings in "PICCER" are written before the editor
 * opens.
 */
package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.db.YouTubeAccountManager;
import and.blogger.paid.util.AppUtil;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.GoogleServices;

/**
 * Publishing: the editor's Post, through AdvancedPublishService and its
 * Publisher, to Blogger, Picasa Web and YouTube.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends WithGoogle {

	private static AdvancedEditorActivity write(String title, String text, String labels) {
		return Harness.open(title, text, labels).get();
	}

	private static void post(AdvancedEditorActivity editor) throws Exception {
		// The click only starts the service; running it and waiting on the pool must follow in
		// this order, or nothing has been sent yet.
		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		Harness.runStartedService();
		Harness.finish();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Harness.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void postsNowNotifiesKeepsHistoryAndClearsTheEditor() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, true);
		AdvancedEditorActivity editor = write("my day", "It rained.\nThen sun.", "weather, diary");

		post(editor);

		GoogleServices.Post posted = blog.posts.get(0);
		assertEquals("my day", posted.title);
		// By default each newline becomes " <br/> ": "It rained.\nThen sun." is posted as "It
		// rained. <br/> Then sun.".
		assertEquals("It rained. <br/> Then sun.", posted.content);
		assertEquals(Arrays.asList("weather", "diary"), posted.labels);
		assertNotNull(shadowOf(notifications()).getNotification(Constants.NOTIFICATION_ID));
		assertEquals("my day", AppUtil.getHistory(editor).get(0).getTitle());
		// A successful post is added to the history and clears the editor's text.
		assertEquals("", ((EditText) editor.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void settingsShapeTheTitleAndText() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, true);
		// With capitalizing on and the newline replacement off, "it rained. then\nsun!" is posted
		// as "It rained. Then sun! ": the newline ends up a space and a space follows the text.
		Harness.app().getSharedPreferences("PICCER", 0).edit().putBoolean("EDITOR_CAPITALIZE_TITLE", true)
				.putBoolean("EDITOR_CAPITALIZE_SENTENCES", true).putBoolean("EDITOR_REPLACE_NL_WITH_BR", false).commit();

		post(write("my day", "it rained. then\nsun!", ""));

		assertEquals("My day", blog.posts.get(0).title);
		assertEquals("It rained. Then sun! ", blog.posts.get(0).content);
		assertTrue(blog.posts.get(0).labels.isEmpty());
	}

	@Test
	public void withoutAccountOrBlogTheDialogLeadsToTheirScreens() throws Exception {
		AdvancedEditorActivity editor = write("t", "x", "");
		shadowOf(editor).getNextStartedActivity(); // the editor's start already asks for an account
		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		// The positive button of the dialog leads to the account screen.
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(BloggerAccountActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		Harness.signedIn(google, true);
		// The default blog is removed, so the second attempt has an account but no blog.
		Harness.app().getSharedPreferences("PICCER", 0).edit().remove("DEFAULT_BLOG").commit();
		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(BlogListActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// In neither case is a service started.
		assertNull(shadowOf(Harness.app()).getNextStartedService());
	}

	@Test
	public void aPasswordNotRememberedIsAskedForAndUsed() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, false);
		AdvancedEditorActivity editor = write("t", "x", "");
		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		AlertDialog prompt = (AlertDialog) Harness.latestDialog();
		((EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setText(Harness.PASSWORD);
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		Harness.runStartedService();
		Harness.finish();

		assertEquals("t", blog.posts.get(0).title);
		// The typed password is used for this post only; the stored password stays empty.
		assertEquals("", AppUtil.getBloggerAccount(editor).getPassword());
	}

	@Test
	public void advancedModePicturesAreScaledUploadedAndPlaced() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, true);
		Harness.app().getSharedPreferences("PICCER", 0).edit().putBoolean("EDITOR_ADV_MODE", true).commit();
		ActivityController<AdvancedEditorActivity> editor = Harness.open("pics", "Look: ", "");
		Harness.pick(editor, 6, Harness.media("external/images/media/1", "sea.jpg", Harness.jpeg(200, 100)));

		post(editor.get());

		byte[] uploaded = google.photos.values().iterator().next();
		// With the default upload settings, the 200-pixel-wide picture is uploaded 100 pixels
		// wide.
		assertEquals(100, ImageIO.read(new ByteArrayInputStream(uploaded)).getWidth());
		// The expected URL is built from the id GoogleServices gave the photo.
		String url = "https://picasaweb.google.com/photos/anna/" + google.photos.keySet().iterator().next();
		// The default advanced template wraps the link and an s400 image and follows the typed
		// text.
		assertEquals("Look: <p><a href='" + url + "/sea.jpg'><img src='" + url + "/s400/sea.jpg' /></a></p>",
				blog.posts.get(0).content);
	}

	@Test
	public void simpleModePutsTheTemplateBeforeTheText() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, true);
		// Advanced mode stays off; with these values the uploaded bytes equal the original, and
		// BLOG_IMG_SIZE shows up as s144 in the image address.
		Harness.app().getSharedPreferences("PICCER", 0).edit().putInt("UPLOADED_IMG_SIZE", 1)
				.putInt("UPLOADED_IMG_QUALITY", 100).putString("BLOG_IMG_SIZE", "144").commit();
		byte[] original = Harness.jpeg(200, 100);
		ActivityController<AdvancedEditorActivity> editor = Harness.open("pics", "Look", "");
		Harness.pick(editor, 6, Harness.media("external/images/media/1", "sea.jpg", original));

		post(editor.get());

		assertTrue(Arrays.equals(original, google.photos.values().iterator().next()));
		String url = "https://picasaweb.google.com/photos/anna/" + google.photos.keySet().iterator().next();
		// In simple mode the picture template comes before the text.
		assertEquals("<p><a href='" + url + "/sea.jpg'><img src='" + url + "/s144/sea.jpg' /></a></p>Look",
				blog.posts.get(0).content);
	}

	@Test
	public void videosGoToYouTubeAndTheirIdIntoTheTemplate() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, true);
		ActivityController<AdvancedEditorActivity> editor = Harness.open("film", "", "");
		Harness.pick(editor, 12, Harness.media("external/video/media/7", "film.mp4", new byte[] { 1, 2, 3 }));

		post(editor.get());

		String id = google.videos.keySet().iterator().next();
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, google.videos.get(id)));
		// The post is the video template with <video_> replaced by the id YouTube returned.
		assertEquals(AppUtil.getAdvBlogEntryVideoTemplate(editor.get()).replaceAll("<video_>", id), blog.posts.get(0).content);
		// An info dialog follows the post, and accepting it stops it from showing again.
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(!AppUtil.displayVideoInfoMsg(editor.get()));

		YouTubeAccountManager youTube = new YouTubeAccountManager(Harness.app());
		youTube.createAccount("anna", "");
		youTube.close();
		// A separate YouTube account with no password, used instead of the Blogger one, makes the
		// editor ask for the YouTube password before anything is sent.
		Harness.app().getSharedPreferences("PICCER", 0).edit().putBoolean("YOUTUBE_ACC_USE_BLOGGER_ACC", false).commit();
		Harness.pick(editor, 6, Harness.media("external/images/media/1", "sea.jpg", Harness.jpeg(20, 10)));
		Harness.pick(editor, 12, Harness.media("external/video/media/8", "film.mp4", new byte[] { 1 }));
		editor.get().findViewById(R.id.btnPostBlogEntry).performClick();
		AlertDialog prompt = (AlertDialog) Harness.latestDialog();
		assertEquals("YouTube password", ((EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).getHint().toString());
	}

	@Test
	public void aFailedPostIsKeptAndRetryBringsItBack() throws Exception {
		Harness.signedIn(google, true);
		AdvancedEditorActivity editor = write("lost", "words", "a");
		// GoogleServices is stopped, so the post fails.
		google.stop();

		post(editor);

		Notification error = shadowOf(notifications()).getAllNotifications().get(0);
		// The failure notification's intent reopens the editor with the lost post.
		Intent retry = shadowOf(error.contentIntent).getSavedIntent();
		AdvancedEditorActivity again = Robolectric.buildActivity(AdvancedEditorActivity.class, retry).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("lost", ((EditText) again.findViewById(R.id.title)).getText().toString());
		assertEquals("words", ((EditText) again.findViewById(R.id.text)).getText().toString());
		// A new running GoogleServices replaces the one this test stopped.
		google = GoogleServices.start();
	}

	@Test
	public void aCaptchaNotificationOpensTheAccountScreen() throws Exception {
		Harness.signedIn(google, true);
		// The account returned for the same user is marked so that signing in requires a captcha.
		google.addAccount(Harness.USER, Harness.PASSWORD).captchaRequired = true;

		post(write("t", "x", ""));

		Notification error = shadowOf(notifications()).getAllNotifications().get(0);
		Intent open = shadowOf(error.contentIntent).getSavedIntent();
		assertEquals(BloggerAccountActivity.class.getName(),
				Harness.app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
		// A captcha failure does not keep the post as a failed post.
		assertNull(AppUtil.getFailedBlogPost(Harness.app()));

		post(write("second", "y", ""));
		List<String> titles = new ArrayList<String>();
		// Both failure notifications remain, each with its own title extra, so the second does not
		// replace the first; the titles are sorted because the order of the notifications is not
		// fixed.
		for (Notification each : shadowOf(notifications()).getAllNotifications()) {
			titles.add(shadowOf(each.contentIntent).getSavedIntent().getStringExtra("title"));
		}
		Collections.sort(titles);
		assertEquals(Arrays.asList("second", "t"), titles);
	}

	@Test
	public void tappingTheSuccessNotificationRemovesIt() throws Exception {
		Harness.signedIn(google, true);
		post(write("t", "x", ""));
		Notification success = shadowOf(notifications()).getNotification(Constants.NOTIFICATION_ID);

		Intent tap = shadowOf(success.contentIntent).getSavedIntent();
		// The service is run with the tap's saved intent, as the system would run it.
		Robolectric.buildService(ClearNotificationService.class, tap).create().startCommand(0, 1);

		assertNull(shadowOf(notifications()).getNotification(Constants.NOTIFICATION_ID));
	}
}
