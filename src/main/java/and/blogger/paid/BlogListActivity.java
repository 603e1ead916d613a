/*
 * Shows the current account's locally stored blogs as radio buttons and lets the user pick the
 * default blog. The list first loads from the local store. The refresh menu item runs a Blogger
 * sync on the application's thread pool, which posts 1 on success or -1 with the exception to the
 * handler; the handler then reloads the list or shows the error. While the screen lives it is the
 * process's default uncaught-exception handler, and it puts the previous one back when destroyed.
 */
package and.blogger.paid;

import and.blogger.paid.db.BlogManager;
import and.blogger.paid.model.Blog;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.BloggerUtil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class BlogListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {

	private static final int MENU_REFRESH = Menu.FIRST;
	private ProgressDialog progressDialog;
	private TextView empty;
	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: a refresh that ends later has no window to show its result on. */
	private boolean destroyed;
	
	/**
	 * Runs on the main thread, so it may touch the dialog and the list; the destroyed check drops
	 * results that arrive after the screen has gone.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) 
				progressDialog.dismiss();
			
			if (msg.what == 1) {	// no errors
            	// Re-reads the list from the local store, since a success message carries no data.
            	BlogManager manager = new BlogManager(BlogListActivity.this);
            	BlogListActivity.this.setListAdapter(new Adapter(BlogListActivity.this, manager.getBlogs(), getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)));
            	manager.close();
			}
			else {
            	Exception ex = (Exception)msg.getData().getSerializable("ex");
            	showException(ex);
			}
		}
	};

	private void showException(Throwable ex) {
		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.problems)
        .setMessage(ex.getMessage())
        .show();
	}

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
		
		// Saved before being replaced, so uncaughtException can pass on failures it cannot show
		// and onDestroy can restore it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);	// show uncaught exceptions to the user
		
		String username = getString(R.string.not_set);
		BloggerAccount account = AppUtil.getBloggerAccount(this);
		if (account != null) {
			username = account.getUsername();
		}
		
		this.setTitle(getString(R.string.blog_list, username));		

		// inflate main layout
		setContentView(R.layout.blog_list);
		
		empty = (TextView)findViewById(R.id.empty);
		
		ListView lv = getListView();
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
	    lv.setEmptyView(empty);
	    
	    // retrieve locally cached blogs to display
	    BlogManager manager = new BlogManager(this);
    	setListAdapter(new Adapter(this, manager.getBlogs(), getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)));
    	manager.close();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 0, R.string.refresh).setIcon(android.R.drawable.ic_menu_rotate);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The item id is not checked, because the options menu built above holds only the refresh
		// item. The dialog stays up until the handler or onDestroy dismisses it.
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.updating_blog_list));
	    
		// actual synchronization with Blogger
    	((BloggerDroidApplication)getApplication()).getCommunicatorThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// Any exception from the sync goes to the handler instead of escaping on the
					// pool thread.
					BloggerUtil.getAvailableBlogs(BlogListActivity.this, AppUtil.getBloggerAccount(BlogListActivity.this));
					
	            	handler.sendEmptyMessage(1);
				}
				catch (Exception e) {
	            	Message m = Message.obtain();
	            	m.what = -1;
	            	Bundle data = new Bundle();
	            	data.putSerializable("ex", e);
	            	m.setData(data);
    				handler.sendMessage(m);
				}
			}
    	});    		

		return true;
	}

	/**
	 * This class is used to display a list of available blogs to the user.
	 *
	 */	
	private class Adapter extends BaseAdapter {

		private final Context ctx;
		private final List<Blog> blogs;
		/**
		 * Every button handed out by getView is kept here, so checking one can uncheck the rest.
		 */
		private final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
		private final SharedPreferences prefs;
		
		public Adapter(Context ctx, List<Blog> blogs, SharedPreferences prefs) {
			this.ctx = ctx;
			this.blogs = blogs;
			this.prefs = prefs;
		}
		
		public int getCount() {
			return blogs.size();
		}

		public Object getItem(int position) {
			return blogs.get(position);
		}

		public long getItemId(int position) {
			return blogs.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Blog blog = blogs.get(position);
			// A new button is built on every call rather than reusing convertView, and each one is
			// appended to radioButtons.
			final RadioButton rb = new RadioButton(ctx);
			rb.setTextSize(16);
			// The id is the row position, and the listener tells buttons apart by it.
			rb.setId(position);
			rb.setText(blog.getBlogName());
			
			// With no default stored, 0 is compared, so no button starts checked unless a blog's
			// id is 0. This is set before the listener is attached, so the initial state saves
			// nothing.
			rb.setChecked(blog.getId() == prefs.getLong(Constants.PREFS_DEFAULT_BLOG, 0));
			
			// used to deselect other radio buttons
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					// Only a button becoming checked acts; the unchecks it causes call back with
					// false and do nothing.
					if (isChecked) {
						for (int i = 0; i < radioButtons.size(); i++) {
							RadioButton tmp = radioButtons.get(i);
							// For example, checking position 2 unchecks every tracked button whose
							// id is not 2.
							if (v.getId() != tmp.getId()) {
								tmp.setChecked(false);
							}
						}
						
						// set and use this one as the default selected blog
						AppUtil.setDefaultBlog(ctx, blog);
						((BloggerDroidApplication)getApplication()).reset();
					}
				}
			});
			radioButtons.add(rb);
			
			return rb;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by the handler and by uncaughtException, which then drop or pass on anything
		// arriving later.
		destroyed = true;
		// the progress window closes with the screen, since a later result shows nothing
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Restored only while this screen is still installed, so a handler set by a later screen
		// is kept.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		// The main loop has ended with this exception, or this screen is gone (a later one can
		// hand it back), so no dialog could show.
		if (destroyed || thread == getMainLooper().getThread()) {
			defaultHandler.uncaughtException(thread, ex);
			return;
		}
		// A failure on another thread leaves the main loop running, so the dialog is posted to it.
		runOnUiThread(new Runnable() {
			public void run() {
				showException(ex);
			}
		});
	}
	
}
