package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import and.blogger.paid.model.MediaType;
import and.blogger.paid.model.SelectedMedia;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.GoogleServices;

/**
 * What other apps share into the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends WithGoogle {

	private static AdvancedEditorActivity share(String type, Intent extras) {
		((BloggerDroidApplication) Harness.app()).setInShareMode(false);
		Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtras(extras);
		AdvancedEditorActivity editor = Robolectric.buildActivity(AdvancedEditorActivity.class, send).setup().get();
		ShadowLooper.idleMainLooper();
		return editor;
	}

	private static String text(AdvancedEditorActivity editor) {
		return ((EditText) editor.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void sharedTextBecomesALinkAndAYouTubeUrlAClipOrALink() {
		AdvancedEditorActivity editor = share("text/plain",
				new Intent().putExtra(Intent.EXTRA_TEXT, "http://example.com/a").putExtra(Intent.EXTRA_SUBJECT, "A page"));
		assertEquals("<a href='http://example.com/a'>A page</a>", text(editor));

		String watch = "http://www.youtube.com/watch?v=abc123&feature=share";
		editor = share("text/plain", new Intent().putExtra(Intent.EXTRA_TEXT, watch));
		SelectedMedia clip = ((BloggerDroidApplication) Harness.app()).getSelectedMedia(0);
		assertEquals(MediaType.YouTubeClip, clip.getMediaType());
		assertEquals("abc123", clip.getUri().getPathSegments().get(0));

		Harness.app().getSharedPreferences("PICCER", 0).edit().putString("YOUTUBE_SHARE_AS", "2").commit();
		editor = share("text/plain", new Intent().putExtra(Intent.EXTRA_TEXT, watch));
		assertEquals("<a href='" + watch + "'>" + watch + "</a>", text(editor));
	}

	@Test
	public void aSharedPictureIsPostedAndTheEditorCloses() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, true);
		Uri picture = Harness.media("external/images/media/4", "cat.jpg", Harness.jpeg(20, 10));
		AdvancedEditorActivity editor = share("image/jpeg", new Intent().putExtra(Intent.EXTRA_STREAM, picture));
		assertEquals(picture, ((BloggerDroidApplication) Harness.app()).getSelectedMedia(0).getUri());

		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		Harness.runStartedService();
		Harness.finish();

		assertTrue(editor.isFinishing());
		assertTrue(blog.posts.get(0).content.contains("cat.jpg"));

		File film = File.createTempFile("video", ".mp4");
		Files.write(film.toPath(), new byte[] { 4, 5 });
		editor = share("video/mp4", new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(film)));
		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		Harness.runStartedService();
		Harness.finish();
		assertTrue(Arrays.equals(new byte[] { 4, 5 }, google.videos.values().iterator().next()));
	}
}
