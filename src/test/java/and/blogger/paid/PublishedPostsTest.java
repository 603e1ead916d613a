/*
 * Drives the published-posts screens against GoogleServices. Posts are created through BloggerUtil
 * with the signed-in account; the list loads them a page at a time on the communicator pool, a
 * tapped post opens ViewPublishedPostActivity, and from there EditPublishedPostActivity. Results
 * return to the list through receiveResult, which makes it reload. Two tests rebuild a screen from
 * saved state after clearing the application's selection, to show it works from its intent and
 * bundle alone. Harness.finish follows every action that loads or changes posts remotely.
 */
package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.BloggerUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import stubs.GoogleServices;

/**
 * The default blog's published posts from Blogger, a post's page, and its comment, edit
 * and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishedPostsTest extends WithGoogle {

	/**
	 * Set by each test's sign-in before published() uses its id.
	 */
	private GoogleServices.Blog blog;

	/** Posts through the app's own Blogger client, oldest first. */
	private void published(int count, boolean draft) throws Exception {
		// Post i is the i-th one created, so newest first puts the highest number at the top.
		for (int i = 1; i <= count; i++) {
			BloggerUtil.publishBlogPost(AppUtil.getBloggerAccount(Harness.app()), "post " + i, "text " + i,
					Arrays.asList("l" + i), blog.id, draft);
		}
	}

	private static PublishedPostsListActivity list() throws Exception {
		// Starting the list starts the load, and finish waits until the rows are in the adapter.
		PublishedPostsListActivity list = Robolectric.setupActivity(PublishedPostsListActivity.class);
		Harness.finish();
		return list;
	}

	private static String firstTitle(PublishedPostsListActivity list) {
		return ((TextView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.title)).getText().toString();
	}

	/** Taps a post and opens what the list starts: its page. */
	private static ActivityController<ViewPublishedPostActivity> open(PublishedPostsListActivity list, int position) {
		shadowOf(list.getListView()).performItemClick(position);
		// The page is built from the intent the list actually started for a result.
		Intent view = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ViewPublishedPostActivity.class, view).setup();
	}

	@Test
	public void listsNewestFirstInPagesOf25() throws Exception {
		blog = Harness.signedIn(google, true);
		published(27, false);

		PublishedPostsListActivity list = list();
		// 27 posts make a first page of 25, from post 27 down to post 3; the older page holds post
		// 2 and post 1.
		assertEquals(25, list.getListAdapter().getCount());
		assertEquals("post 27", firstTitle(list));
		assertEquals("post 27", Harness.copy(((BloggerDroidApplication) Harness.app()).getPublishedBlogPosts()).getBlogPosts().get(0).getTitle());
		Menu menu = new RoboMenu();
		// The first page has no newer posts, so the menu offers only "Older posts".
		list.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("Older posts", menu.getItem(0).getTitle().toString());

		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		Harness.finish();
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("post 2", firstTitle(list));
		list.onPrepareOptionsMenu(menu);
		assertEquals("Newer posts", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void aPostsPageTakesACommentAndIsDeleted() throws Exception {
		blog = Harness.signedIn(google, true);
		published(2, false);
		PublishedPostsListActivity list = list();
		ViewPublishedPostActivity page = open(list, 0).get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// GoogleServices keeps posts oldest first, so row 0, the newest, is blog.posts.get(1).
		assertEquals("https://www.blogger.com/post/" + blog.id + "/" + blog.posts.get(1).id + ".html",
				shadowOf(web).getLastLoadedUrl());
		// the spinner shows while the page loads, and a resource loaded after it leaves the page usable
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The view is disabled while the page loads, and a resource loaded after the page finished
		// does not disable it again.
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(!web.isEnabled());
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		client.onLoadResource(web, "https://www.blogger.com/late.png");
		assertTrue(web.isEnabled());

		shadowOf(page).clickMenuItem(Menu.FIRST + 1);
		((EditText) shadowOf((AlertDialog) Harness.latestDialog()).getView()).setText("Nice!");
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		Harness.finish();
		assertEquals(Arrays.asList("Nice!"), blog.posts.get(1).comments);

		// Menu.FIRST + 2 deletes the post after confirmation and finishes the page with a result,
		// and passing that result to the list drops it to one post.
		shadowOf(page).clickMenuItem(Menu.FIRST + 2);
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		Harness.finish();
		assertEquals(1, blog.posts.size());
		assertEquals("post 1", blog.posts.get(0).title);
		assertTrue(page.isFinishing());
		shadowOf(list).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		assertEquals(1, list.getListAdapter().getCount());

		// the process was killed behind the page: the new one holds no selected post or cached page
		Bundle state = new Bundle();
		// The state of a fresh page is saved, the application is reset, and the page is rebuilt
		// from its intent and that state, so the delete must work without the cached selection.
		ActivityController<ViewPublishedPostActivity> shown = open(list, 0).saveInstanceState(state);
		((BloggerDroidApplication) Harness.app()).reset();
		page = Robolectric.buildActivity(ViewPublishedPostActivity.class, shown.getIntent()).setup(state).get();
		shadowOf(page).clickMenuItem(Menu.FIRST + 2);
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		Harness.finish();
		assertTrue(page.isFinishing());
		shadowOf(list).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		// The cached page was reset too, so the list's reload runs on the pool and must be waited
		// for.
		Harness.finish();
		assertEquals(0, list.getListAdapter().getCount());
	}

	@Test
	public void editingChangesThePostAndPublishesADraft() throws Exception {
		blog = Harness.signedIn(google, true);
		// Only one post, a draft.
		published(1, true);
		ViewPublishedPostActivity page = open(list(), 0).get();
		shadowOf(page).clickMenuItem(Menu.FIRST);
		Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
		// the process was killed behind the editor: the new one holds no selected post
		Bundle state = new Bundle();
		Robolectric.buildActivity(EditPublishedPostActivity.class, edit).setup().saveInstanceState(state);
		((BloggerDroidApplication) Harness.app()).setSelectedPublishedBlogPost(null);
		EditPublishedPostActivity editor = Robolectric.buildActivity(EditPublishedPostActivity.class, edit).setup(state).get();
		// The post's text comes back through the restored editor.
		assertEquals("text 1", ((EditText) editor.findViewById(R.id.text)).getText().toString());

		((EditText) editor.findViewById(R.id.title)).setText("new title");
		((EditText) editor.findViewById(R.id.labels)).setText("x, y");
		CheckBox publish = (CheckBox) editor.findViewById(R.id.cbPublish);
		// The publish box is shown because the post is a draft.
		assertEquals(View.VISIBLE, publish.getVisibility());
		publish.setChecked(true);
		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		Harness.finish();

		GoogleServices.Post post = blog.posts.get(0);
		assertEquals("new title", post.title);
		assertEquals(Arrays.asList("x", "y"), post.labels);
		assertTrue(!post.draft);
		// The editor finishes with result code 1.
		assertEquals(1, shadowOf(editor).getResultCode());
	}

	@Test
	public void withoutAStoredPasswordTheListAsksForIt() throws Exception {
		blog = Harness.signedIn(google, false);
		// With no stored password the list asks for it when it starts.
		PublishedPostsListActivity list = Robolectric.setupActivity(PublishedPostsListActivity.class);
		((EditText) shadowOf((AlertDialog) Harness.latestDialog()).getView()).setText(Harness.PASSWORD);
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		Harness.finish();

		// GoogleServices has no posts for this blog, so the list shows its empty text.
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals("No published posts", ((TextView) list.findViewById(R.id.empty)).getText().toString());
	}

	@Test
	public void deletingTheLastPostOfAPageLoadsThePageBefore() throws Exception {
		blog = Harness.signedIn(google, true);
		// 26 posts leave only post 1 on the older page; deleting it makes the list load the page
		// before, 25 posts headed by post 26.
		published(26, false);
		PublishedPostsListActivity list = list();
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		Harness.finish();
		ViewPublishedPostActivity page = open(list, 0).get();

		shadowOf(page).clickMenuItem(Menu.FIRST + 2);
		Harness.click(DialogInterface.BUTTON_POSITIVE);
		Harness.finish();
		shadowOf(list).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		Harness.finish();

		assertEquals(25, list.getListAdapter().getCount());
		assertEquals("post 26", firstTitle(list));
	}
}
