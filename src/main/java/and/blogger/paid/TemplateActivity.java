/*
 * Lets the user edit one of two stored blog-entry templates, picture or video, chosen by the
 * launching intent's action. onCreate loads the matching template into the text field. Each menu
 * choice either stores the edited text or writes the built-in default back, then closes the
 * screen. While alive, the activity is the process-wide default handler for uncaught exceptions,
 * so failures on other threads show as an alert dialog; it hands that role back at destroy.
 */
package and.blogger.paid;

import and.blogger.paid.util.AppUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

public class TemplateActivity extends Activity implements Thread.UncaughtExceptionHandler {

	/**
	 * Menu item ids, used both when the menu is built and when a choice is matched.
	 */
	private static final int MENU_SAVE 				= Menu.FIRST;
	private static final int MENU_RESTORE_DEFAULT	= Menu.FIRST + 1;

	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: failures then go on to the earlier handler. */
	private boolean destroyed;
	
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

		// Kept before replacing it, so it can be put back at destroy and can still receive
		// failures this screen cannot show.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.template);

		EditText txt = (EditText) findViewById(R.id.template_text);
		Intent intent = getIntent();
		// If the action matches neither branch, the title and text stay as the layout sets them.
		if (Constants.INTENT_ACTION_TEMPL_ADV_PICS.equals(intent.getAction())) {
			setTitle(getString(R.string.template, getString(R.string.picture)));
			txt.setText(AppUtil.getAdvBlogEntryPicTemplate(this));
		} else if (Constants.INTENT_ACTION_TEMPL_ADV_VIDEO.equals(intent.getAction())) {
			setTitle(getString(R.string.template, getString(R.string.video)));
			txt.setText(AppUtil.getAdvBlogEntryVideoTemplate(this));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_SAVE, 0, R.string.save)
		.setIcon(android.R.drawable.ic_menu_save);
		
		menu.add(0, MENU_RESTORE_DEFAULT, 1, R.string.restore_default)
		.setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		EditText txt = (EditText) findViewById(R.id.template_text);
		Intent intent = getIntent();
		// The same action test as in onCreate picks the store, so edited text goes back to the
		// template it was loaded from.
		if (Constants.INTENT_ACTION_TEMPL_ADV_PICS.equals(intent.getAction())) { 
			if (item.getItemId() == MENU_SAVE) {
				AppUtil.setAdvBlogEntryPicTemplate(this, txt.getText().toString());
			} else if (item.getItemId() == MENU_RESTORE_DEFAULT) {
				AppUtil.setAdvBlogEntryPicTemplate(this, Constants.TEMPLATE_DEFAULT_ADV_PICTURE);
			}			
		} else if (Constants.INTENT_ACTION_TEMPL_ADV_VIDEO.equals(intent.getAction())) {
			if (item.getItemId() == MENU_SAVE) {
				AppUtil.setAdvBlogEntryVideoTemplate(this, txt.getText().toString());
			} else if (item.getItemId() == MENU_RESTORE_DEFAULT) {
				AppUtil.setAdvBlogEntryVideoTemplate(this,
						Constants.TEMPLATE_DEFAULT_ADV_VIDEO);
			}			
		}
		// Any choice closes the screen, even when neither branch matched and nothing was written.
		finish();
		return true;
	}
	
	/**
	 * Show exception message to user
	 * @param ex the exception whose message is shown
	 */	
	private void showException(final Throwable ex) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.problems)
		.setMessage(ex.getMessage())
		.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Only restored while still ours; a screen created later may have installed itself, and
		// overwriting it would drop that handler.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

	@Override
	public void uncaughtException(final Thread td, final Throwable ex) {
		// The main loop has ended with this exception, or this screen is gone (a later one can
		// hand it back), so no dialog could show.
		if (destroyed || td == getMainLooper().getThread()) {
			defaultHandler.uncaughtException(td, ex);
			return;
		}
		// Dialogs must be built on the UI thread, so failures from worker threads are posted
		// there.
		runOnUiThread(new Runnable() {
			public void run() {
				showException(ex);
			}
		});
	}
}
