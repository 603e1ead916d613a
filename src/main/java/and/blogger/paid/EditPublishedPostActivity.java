package and.blogger.paid;

import and.blogger.paid.model.BlogPost;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.BloggerUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

/**
 * Expects the application's selected published post to be set before start. The post is kept in
 * the saved state, so a screen recreated in a new process takes it from there.
 */
public class EditPublishedPostActivity extends Activity implements Thread.UncaughtExceptionHandler {

	private final Handler handler = new Handler();
	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: a result that arrives later has no window to show on. */
	private boolean destroyed;
	
	private EditText txtTitle;
	private EditText txtText;
	private EditText txtLabels;
	private ProgressDialog dialog = null;
	private CheckBox cbPublish;
	
	private BloggerDroidApplication app;
	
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

		// Replaces the process-wide default handler. An uncaught exception on any other thread
		// than the main one, including the pool thread, shows an alert from this activity.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
				
		setContentView(R.layout.edit_published_post);
		
		app = (BloggerDroidApplication) getApplication();
		if (app.getSelectedPublishedBlogPost() == null && savedInstanceState != null) {
			app.setSelectedPublishedBlogPost((BlogPost) savedInstanceState.getSerializable("post"));
		}

		Button btn = (Button) findViewById(R.id.btnPostBlogEntry);
		btn.setText(R.string.update_blog_post);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When a password is required, it is asked for on each tap and set on the account
				// object before publishing.
				if (AppUtil.needBloggerPassword(EditPublishedPostActivity.this)) {		
					final BloggerAccount acc = AppUtil.getBloggerAccount(EditPublishedPostActivity.this);					
					
					LinearLayout ll = new LinearLayout(EditPublishedPostActivity.this);
					ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.VERTICAL);
					
					final EditText pwd = new EditText(EditPublishedPostActivity.this);
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pwd.setHint(R.string.blogger_pwd);
					ll.addView(pwd);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(EditPublishedPostActivity.this);
					builder.setView(ll);
					builder.setTitle(R.string.lblPassword);

					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String bloggerPwd = pwd.getText().toString();
							acc.setPassword(bloggerPwd);
							publishUpdate(acc);
							dialog.dismiss();
						}
					});
					
					builder.show();					
					
				} else {
					publishUpdate(AppUtil.getBloggerAccount(EditPublishedPostActivity.this));
				}			
			}
		});		
		
		txtTitle = (EditText)findViewById(R.id.title);
		txtText = (EditText)findViewById(R.id.text);
		txtLabels = (EditText)findViewById(R.id.labels);
		
		String title = getText(R.string.app_name) + " - " + getText(R.string.edit_blog_post);
		setTitle(title);
		
		txtTitle.setText(app.getSelectedPublishedBlogPost().getTitle());
		txtText.setText(app.getSelectedPublishedBlogPost().getContent());
		txtLabels.setText(app.getSelectedPublishedBlogPost().getLabels());
		
		// cbPublish is assigned only for drafts. For other posts it stays null, and publishUpdate
		// checks for that.
		if (app.getSelectedPublishedBlogPost().getEntry().isDraft()) {
			cbPublish = (CheckBox) findViewById(R.id.cbPublish);
			cbPublish.setVisibility(View.VISIBLE);
		}
		
	}

	
	/**
	 * The progress dialog is shown on the UI thread. The update itself runs on the single pool
	 * thread, queued behind any earlier task.
	 */
	private void publishUpdate(final BloggerAccount bloggerAccount) {

		dialog = ProgressDialog.show(this, 
				getText(R.string.wait),
				getText(R.string.updating_blog_post));

		
		app.getCommunicatorThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					BlogPost blogPost = app.getSelectedPublishedBlogPost();

					String title = txtTitle.getText().toString();
					String content = txtText.getText().toString();
					String labels = txtLabels.getText().toString();
					
					// Edits are written into the shared BlogPost before sending. If the update
					// fails, they stay on that object anyway.
					blogPost.getEntry().title = title;
					blogPost.getEntry().content = content;
					blogPost.getEntry().categories = BloggerUtil.createBlogPostLables(AppUtil.createLabelsList(labels));
					
					// publishing a draft: drop its draft control element
					if (cbPublish != null && cbPublish.isChecked()) {
						blogPost.getEntry().control = null;					
					}
										
					BloggerUtil.updateBlogPost(bloggerAccount, blogPost);
					
					done();					
				} catch (Exception e) {
					// A message containing "invalid token" is treated as success. The activity
					// finishes as if the post was updated.
					if (e.getMessage() != null && e.getMessage().indexOf("invalid token") != -1) {
						done();
						return;
					} else {
						showException(e);
					}
				}finally {
					// Runs on every path, including the early return above, so the progress dialog
					// never stays open.
					dialog.dismiss();
				}
			}
			
			
			// Posts to the UI thread because the toast and finish must run there. Clearing the
			// cached posts drops the old copy.
			private void done() {
				handler.post(new Runnable() {					
					@Override
					public void run() {
						app.setPublishedBlogPosts(null);
						Toast.makeText(EditPublishedPostActivity.this, R.string.blog_post_updated, Toast.LENGTH_SHORT).show();
						setResult(1);						
						finish();
					}
				});				
			}
		});
		
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("post", app.getSelectedPublishedBlogPost());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// the progress window closes with the screen; the worker's later dismiss then does nothing
		if (dialog != null) {
			dialog.dismiss();
		}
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


	/**
	 * May be called off the UI thread, so the dialog is posted. The message can be null.
	 */
	private void showException(final Throwable ex) {
		handler.post(new Runnable() {					
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				new AlertDialog.Builder(EditPublishedPostActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.problems)
				.setMessage(ex.getMessage())
				.show();				
			}
		});
	}	
}
