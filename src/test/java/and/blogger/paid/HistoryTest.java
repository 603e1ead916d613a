/*
 * Exercises HistoryBlogPostsListActivity on entries added through AppUtil. Loading a past post
 * hands it to the editor as the new advanced post and finishes the list. A post whose media is
 * missing asks whether to load only its text or delete it. Rows are removed one at a time through
 * the action dialog or a row's delete button, or all together from the menu. Media comes from the
 * media store in Harness.
 */
package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.model.NewAdvancedBlogPost;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.util.AppUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The history of posts, loaded back into the editor or deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * A media map holding a single item at index 0.
	 */
	private static Map<Integer, SelectedMedia> media(Uri uri) {
		Map<Integer, SelectedMedia> media = new HashMap<Integer, SelectedMedia>();
		media.put(0, new SelectedMedia(0, uri));
		return media;
	}

	/** Taps a row of the history and chooses an action: 0 load, 1 delete. */
	private static HistoryBlogPostsListActivity choose(int row, int action) {
		HistoryBlogPostsListActivity history = Robolectric.setupActivity(HistoryBlogPostsListActivity.class);
		ListView list = history.getListView();
		// getView builds a fresh row, and clicking it opens the action dialog.
		list.getAdapter().getView(row, null, list).performClick();
		shadowOf(((AlertDialog) Harness.latestDialog()).getListView()).performItemClick(action);
		ShadowLooper.idleMainLooper();
		return history;
	}

	@Test
	public void aPastPostLoadsIntoTheEditorWithItsMedia() throws Exception {
		Uri picture = Harness.media("external/images/media/1", "a.jpg", Harness.jpeg(20, 10));
		AppUtil.addHistoryBlogPost(Harness.app(), "old", "text", "l", media(picture));
		// The entry goes through a serialization round trip here and still holds its media Uri
		// afterwards.
		assertEquals(picture, Harness.copy(AppUtil.getHistory(Harness.app()).get(0)).getMedia().get(0).getUri());

		assertTrue(choose(0, 0).isFinishing());

		// The loaded post is kept as the new advanced post with its media in string form, which
		// parseAdvMediaString turns back into items.
		NewAdvancedBlogPost post = AppUtil.getNewAdvancedBlogPost(Harness.app());
		assertEquals("old", post.getTitle());
		assertEquals(picture, AppUtil.parseAdvMediaString(post.getMedia()).get(0).getUri());
	}

	@Test
	public void aPostWhoseMediaIsGoneLoadsTextOnlyOrIsDeleted() throws Exception {
		// The store is installed but never holds this Uri, so its media counts as missing.
		Harness.mediaStore();
		Uri gone = Uri.parse("content://media/external/images/media/9");
		AppUtil.addHistoryBlogPost(Harness.app(), "old", "text", "l", media(gone));

		choose(0, 0);
		// The positive button loads the text alone and leaves the media string empty.
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		NewAdvancedBlogPost post = AppUtil.getNewAdvancedBlogPost(Harness.app());
		assertEquals("text", post.getText());
		assertEquals("", post.getMedia());

		// The entry is still in the history, so the same row can be chosen again; this time the
		// negative button deletes it.
		choose(0, 0);
		Harness.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppUtil.getHistory(Harness.app()).isEmpty());
	}

	@Test
	public void postsAreDeletedOneByOneOrAll() throws Exception {
		for (String title : new String[] { "a", "b", "c", "d" }) {
			// These entries have no media.
			AppUtil.addHistoryBlogPost(Harness.app(), title, "x", "", null);
		}
		HistoryBlogPostsListActivity history = choose(0, 1);
		assertEquals(3, history.getListView().getAdapter().getCount());

		ListView list = history.getListView();
		View row = list.getAdapter().getView(0, null, list);
		// The row's own delete button removes the entry without going through a dialog.
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals(2, AppUtil.getHistory(history).size());

		// Menu item 1 clears the history once its posted work has run.
		shadowOf(history).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(0, history.getListView().getAdapter().getCount());
	}
}
