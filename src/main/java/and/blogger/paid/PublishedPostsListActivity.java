/*
 * Shows one page of the selected blog's published posts, lets the user page through them and opens
 * a post that is tapped. The page is cached in the application object, so onCreate shows a cached
 * page directly and fetches only when there is none. Fetches run on the app's communicator pool
 * and hand results back through handler, so startIndex, progressDialog and the cache change only
 * on the main thread. While the screen lives, it is the default uncaught-exception handler:
 * failures on other threads become a problems dialog, and main-thread ones go to the handler it
 * replaced.
 */
package and.blogger.paid;

import and.blogger.paid.model.BlogPost;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.model.PublishedBlogPosts;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.BloggerUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.api.client.util.DateTime;

import java.util.Date;
import java.util.List;

/**
 * One page of the default blog's published posts. The page is kept in the application and shown
 * again while it is set; tapping a post opens ViewPublishedPostActivity.
 */
public class PublishedPostsListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {

	/**
	 * Menu item ids. onPrepareOptionsMenu rebuilds the menu every time, so only the directions the
	 * page allows appear.
	 */
	private static final int MENU_NEWER_POSTS = Menu.FIRST;
	private static final int MENU_OLDER_POSTS = Menu.FIRST + 1;
	/**
	 * Posts per page, the page size of the comments in PublishedBlogPosts.
	 */
	private static final int MAX_RESULTS = 25;

	/**
	 * Created with the activity on the UI thread, so it is bound to the main looper; pool threads
	 * post their results through it.
	 */
	private final Handler handler = new Handler();
	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: a result that arrives later has no window to show on. */
	private boolean destroyed;

	private BloggerDroidApplication app;
	private BloggerAccount account;
	/**
	 * Null until the first fetch starts. It is closed by the result, by showException or by
	 * onDestroy.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The 1-based index of the first post of the page shown.
	 */
	private int startIndex = 1;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The old handler is captured before it is replaced, because uncaughtException forwards to
		// it and onDestroy puts it back.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		setTitle(R.string.published_posts);
		setContentView(R.layout.publ_posts_list);

		TextView empty = (TextView) findViewById(R.id.empty);
		empty.setText(R.string.empty_publ_posts);
		// The empty view shows while the adapter has no rows, for example when the blog has no
		// published posts.
		getListView().setEmptyView(empty);

		app = (BloggerDroidApplication) getApplication();
		account = AppUtil.getBloggerAccount(this);

		// A cached page keeps its own start index, so paging continues from it; otherwise the
		// fetch starts at index 1.
		if (app.getPublishedBlogPosts() != null) {
			startIndex = app.getPublishedBlogPosts().getStartIndex();
			showPosts();
		} else {
			loadPosts(startIndex);
		}
	}

	/**
	 * Fetches the page starting at index on the communicator pool, after asking for the Blogger
	 * password when none is stored.
	 */
	private void loadPosts(final int index) {
		// The requested index is recorded at once, before any fetch succeeds. Paging and
		// onActivityResult work from it, so after a failed fetch it points at the page that did
		// not load.
		startIndex = index;
		// A null password and an empty one both count as missing. The dialog stores the typed text
		// and calls loadPosts again with the same index; if the text is empty, the dialog simply
		// appears again.
		if (account.getPassword() == null || account.getPassword().length() == 0) {
			final EditText pwd = new EditText(this);
			pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd.setHint(R.string.blogger_pwd);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(pwd);
			builder.setTitle(R.string.lblPassword);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					account.setPassword(pwd.getText().toString());
					dialog.dismiss();
					loadPosts(index);
				}
			});
			builder.show();
			return;
		}

		// The progress window is kept in a field so the result, a failure or onDestroy can close
		// it.
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.loading_publ_posts));
		// The network call runs off the main thread. Everything that touches views goes back
		// through handler.
		app.getCommunicatorThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					final PublishedBlogPosts posts = BloggerUtil.getPublishedPosts(account,
							AppUtil.getSelectedBlog(PublishedPostsListActivity.this), index, MAX_RESULTS);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The screen may have been destroyed while the request ran. In that
							// case the result is dropped and is not even cached.
							if (destroyed) {
								return;
							}
							progressDialog.dismiss();
							// The page is cached before it is shown, so showPosts, onListItemClick
							// and the menu all read the same list.
							app.setPublishedBlogPosts(posts);
							showPosts();
						}
					});
				} catch (Exception e) {
					// a wrong password is asked for again on the next load
					if (AppUtil.needBloggerPassword(PublishedPostsListActivity.this)) {
						account.setPassword(null);
					}
					// The failure replaces the progress window. startIndex keeps the index of the
					// page that failed.
					showException(e);
				}
			}
		});
	}

	private void showPosts() {
		// Requires a cached page. A new adapter is built over the cached list each time.
		setListAdapter(new Adapter(app.getPublishedBlogPosts().getBlogPosts()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position indexes the cached list, which is the same list showPosts built the
		// adapter on.
		BlogPost post = app.getPublishedBlogPosts().getBlogPosts().get(position);
		app.setSelectedPublishedBlogPost(post);
		Intent intent = new Intent(this, ViewPublishedPostActivity.class);
		intent.putExtra(Constants.EXTRAS_KEY_VIEW_URL, post.getViewUrl());
		// Started for a result so onActivityResult can reload or show the page again after an edit
		// or a delete; the request code is never checked.
		startActivityForResult(intent, 0);
	}

	/**
	 * Result 1: the post was edited and the cached page dropped, so it is loaded again. RESULT_OK: a
	 * delete emptied the page, so the page before is loaded. Otherwise the cached page is shown
	 * again; a delete already took the post out of it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing cache forces a reload whatever the result code is.
		if (resultCode == 1 || app.getPublishedBlogPosts() == null) {
			loadPosts(startIndex);
		} else if (resultCode == Activity.RESULT_OK) {
			// For example, deleting the only post on the page that starts at 26 loads the page
			// from max(1, 1) = 1.
			loadPosts(Math.max(1, startIndex - MAX_RESULTS));
		} else {
			showPosts();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared first because this runs before every showing. No items appear before
		// a page is loaded.
		menu.clear();
		PublishedBlogPosts posts = app.getPublishedBlogPosts();
		if (posts != null && posts.hasNewerPosts()) {
			menu.add(0, MENU_NEWER_POSTS, 0, R.string.newer_posts).setIcon(android.R.drawable.ic_media_previous);
		}
		if (posts != null && posts.hasOlderPosts()) {
			menu.add(0, MENU_OLDER_POSTS, 1, R.string.older_posts).setIcon(android.R.drawable.ic_media_next);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NEWER_POSTS:
			// Newer posts come before the current start: from 51 this loads 26, and from 10 it
			// clamps to 1 instead of going to -15.
			loadPosts(Math.max(1, startIndex - MAX_RESULTS));
			return true;
		case MENU_OLDER_POSTS:
			// Older posts follow: from 26 this loads 51. No upper bound is checked here, because
			// the menu offers this only when hasOlderPosts is true.
			loadPosts(startIndex + MAX_RESULTS);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Callbacks already queued on handler run after this on the main thread, so they see the
		// flag and return.
		destroyed = true;
		// the progress window closes with the screen, since a later result shows nothing
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// The handler is restored only while it is still this screen, so a handler that a later
		// screen installed is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The main loop has ended with this exception, or this screen is gone (a later one can
		// hand it back), so no dialog could show.
		if (destroyed || thread == getMainLooper().getThread()) {
			defaultHandler.uncaughtException(thread, ex);
			return;
		}
		// A failure on another thread becomes a dialog on this screen; the failing thread still
		// ends.
		showException(ex);
	}

	/**
	 * May be called off the UI thread, so the dialog is posted.
	 */
	private void showException(final Throwable ex) {
		// The destroyed check is made again when the runnable runs, because the screen can close
		// between posting and running.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				// A failure can come before any fetch has started, while progressDialog is still
				// null.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				new AlertDialog.Builder(PublishedPostsListActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.problems)
				.setMessage(ex.getMessage())
				.show();
			}
		});
	}

	/**
	 * A row a post: its title and the date and time it was published.
	 */
	private class Adapter extends BaseAdapter {

		private final List<BlogPost> posts;

		Adapter(List<BlogPost> posts) {
			this.posts = posts;
		}

		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object getItem(int position) {
			return posts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// A row is inflated only when no recycled view is passed in; otherwise convertView
				// is filled again.
				v = getLayoutInflater().inflate(R.layout.published_row, null);
			}
			BlogPost post = posts.get(position);
			((TextView) v.findViewById(R.id.title)).setText(post.getTitle());
			// The entry's published value is an RFC 3339 string. It is parsed to milliseconds,
			// then formatted with the device's date and time formats.
			Date published = new Date(DateTime.parseRfc3339(post.getEntry().published).value);
			((TextView) v.findViewById(R.id.created)).setText(getString(R.string.published_created,
					DateFormat.getDateFormat(PublishedPostsListActivity.this).format(published),
					DateFormat.getTimeFormat(PublishedPostsListActivity.this).format(published)));
			return v;
		}
	}
}
