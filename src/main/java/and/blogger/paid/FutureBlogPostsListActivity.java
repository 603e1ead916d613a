/*
 * Lists the posts scheduled for later publication and lets the user delete one of them or all of
 * them. Each time the screen resumes, a fresh Adapter copies the stored schedule into its own
 * list. A deletion either rebuilds the adapter from storage or, for a row's delete button, drops
 * the entry from that copy. While the screen exists it is the process-wide handler for uncaught
 * exceptions: failures on other threads show an alert, and the earlier handler is put back at
 * destroy.
 */
package and.blogger.paid;

import and.blogger.paid.model.FutureBlogPost;
import and.blogger.paid.util.AppUtil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class FutureBlogPostsListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {
	
	private final Handler handler = new Handler();
	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: failures then go on to the earlier handler. */
	private boolean destroyed;

	private static final int MENU_DELETE_ALL = Menu.FIRST;
	
	private Context ctx;
	
	private TextView empty;
	
	private Adapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;
		
		// The earlier handler is kept so that main-thread failures, and any failure after destroy,
		// can be passed on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		setContentView(R.layout.publ_posts_list);
		
		empty = (TextView) findViewById(R.id.empty);
		empty.setText(R.string.no_schedule);
		
		ListView listView = getListView();
		listView.setEmptyView(empty);
		registerForContextMenu(listView);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is built in onResume, not onCreate, so the list rereads the stored schedule
		// every time the screen comes back into view.
		adapter = new Adapter(this);
		setListAdapter(adapter);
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The item is added each time the menu is prepared; onOptionsMenuClosed clears the menu so
		// the item is not added twice.
		menu.add(0, MENU_DELETE_ALL, 0, R.string.delete_all)
		.setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		menu.clear();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case MENU_DELETE_ALL:
				AppUtil.deleteScheduledPublications(ctx);
				// After the delete, the adapter is rebuilt, which rereads the schedule from
				// storage.
				handler.post(new Runnable() {					
					@Override
					public void run() {
						setListAdapter(new Adapter(ctx));						
					}
				});
			break;
		}		
		
		return true;
	}		

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		// The main loop has ended with this exception, or this screen is gone (a later one can
		// hand it back), so no dialog could show.
		if (destroyed || thread == getMainLooper().getThread()) {
			defaultHandler.uncaughtException(thread, ex);
			return;
		}
		showException(ex);
	}


	private void showException(final Throwable ex) {
		handler.post(new Runnable() {					
			@Override
			public void run() {
				new AlertDialog.Builder(ctx)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.problems)
				.setMessage(ex.getMessage())
				.show();				
			}
		});
	}	
	
	private class Adapter extends BaseAdapter {
		
		/**
		 * Holds its own copy of the schedule, so removing a row changes only this list.
		 */
		private final List<FutureBlogPost> lst;
		private final Context ctx;
		
		public Adapter(Context ctx) {
			this.ctx = ctx;
			
			List<FutureBlogPost> scheduled = AppUtil.getScheduledPublications(ctx);
			lst = new ArrayList<FutureBlogPost>();
			
			for (FutureBlogPost h : scheduled) {
				lst.add(h);
			}
		}
		
		@Override
		public int getCount() {
			return lst.size();
		}

		@Override
		public Object getItem(int position) {
			return lst.get(position);
		}

		@Override
		public long getItemId(int position) {
			final FutureBlogPost post = lst.get(position);
			// A null entry falls back to its position as its id.
			return post == null ? position : post.getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FutureBlogPost post = lst.get(position);
		    
			View v = convertView; 
		    
		    // A recycled row view is reused; its listeners and texts are all set again below, so
		    // nothing from its earlier post remains.
		    if (v == null) {
		        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(R.layout.history_row, null);
		    }
		    
		    
		    // There is a single action, so index 0 in the dialog's click handler means delete.
		    final String[] items = {getString(R.string.delete)};
		    
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(R.string.actions);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {							
									case 0: 
										AppUtil.deleteScheduledPublication(ctx, post.getId());										
										handler.post(new Runnable() {					
											@Override
											public void run() {
												setListAdapter(new Adapter(ctx));						
											}
										});
										break;
								}
							}
						})
						.show();										
				}
			});
		    
		    TextView title = (TextView)v.findViewById(R.id.history_title);
		    TextView created = (TextView)v.findViewById(R.id.history_created);
		    ImageButton btn = (ImageButton)v.findViewById(R.id.btnDelete);
		    
		    // The timestamp is taken as milliseconds since the epoch, which is what the Date
		    // constructor expects.
		    Date scheduledDate = new Date(post.getTimestamp());
		    
		    title.setText(trimTitle(post.getTitle()));		    
		    created.setText(getString(R.string.scheduled, 
		    		DateFormat.getDateFormat(ctx).format(scheduledDate), 
		    		DateFormat.getTimeFormat(ctx).format(scheduledDate)));
		    
		    btn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Deletes from storage and from the local list by position without rereading
					// storage, whereas the row dialog rebuilds the adapter from storage.
					AppUtil.deleteScheduledPublication(ctx, post.getId());
					lst.remove(position);
					notifyDataSetChanged();
				}
			});
		    
		    return v;
		}
		
		/**
		 * A title longer than 20 characters becomes its first 17 characters plus three dots, 20 in
		 * all; a 25-character title, for example, is cut to 20. Null titles and titles of 20
		 * characters or fewer pass through unchanged.
		 */
		private CharSequence trimTitle(String title) {
			if (title != null && title.length() > 20) {
				return title.substring(0, 17) + "...";
			} else {
				return title;
			}
		}

	}	
}
