/*
 * Collects the Blogger username and password, saves them, and checks them against Blogger, Picasa
 * Web and YouTube on the application's thread pool. The worker fetches the blogs, then verifies
 * Picasa and YouTube, treating a 404 or 401 reply as a service still to be activated. It posts one
 * result code to the handler on the main thread. There the code picks a dialog: an error, a
 * captcha link for the service being checked, or a list for choosing the default blog, followed by
 * a notice about missing blogs or services.
 */
package and.blogger.paid;

import and.blogger.paid.db.BloggerAccountManager;
import and.blogger.paid.google.model.CaptchaRequiredException;
import and.blogger.paid.model.Blog;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.BloggerUtil;
import and.blogger.paid.util.PicasaUtil;
import and.blogger.paid.util.YouTubeUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import org.apache.http.auth.AuthenticationException;

public class BloggerAccountActivity extends Activity implements Thread.UncaughtExceptionHandler {

	/**
	 * Failure codes sent as msg.what. Each failure message carries its exception under key ex.
	 */
	private static final int AUTHENTICATION_FAILURE = -1; 
	private static final int UNKNOWN_FAILURE = -2;
	private static final int CAPTCHA_REQUIRED = -3;  
	private static final int TRY_AGAIN = -4;
	
	/**
	 * SUCCESS is both a message code and a value of service_requiring_captcha; the other three
	 * name the step under way.
	 */
	private static final int SUCCESS = 0;
	private static final int BLOGGER_REQUIRES_CAPTCHA = 1;
	private static final int PICASAWEB_REQUIRES_CAPTCHA = 2;
	private static final int YOUTUBE_REQUIRES_CAPTCHA = 3;

	/**
	 * Written by the worker before each step, so a captcha demand names the site of the step that
	 * failed. For example, a captcha during the YouTube check leaves it at
	 * YOUTUBE_REQUIRES_CAPTCHA.
	 */
	private int service_requiring_captcha;
	/**
	 * Set by the worker when Picasa answers 404 or YouTube answers 401. The check still succeeds,
	 * and the info notice reports the service.
	 */
	private boolean needToActivatePicasa;
	private boolean needToActivateYouTube;
	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: a check that ends later has no window to show its result on. */
	private boolean destroyed;
	
	private ProgressDialog progressDialog = null;

	private EditText txtUsername;
	
	/**
	 * Set by the worker just before SUCCESS is posted, then read by the handler and
	 * showInfoMessage.
	 */
	private List<Blog> availableBlogs;
	
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			if (progressDialog != null && progressDialog.isShowing()) 
				progressDialog.dismiss();

			switch(msg.what) {
				case UNKNOWN_FAILURE :
					showException((Exception)msg.getData().getSerializable("ex"));
					break;
				// Chosen for a failure whose message mentions no element found; the exception
				// itself is not shown.
				case TRY_AGAIN :
					new AlertDialog.Builder(BloggerAccountActivity.this).setTitle(R.string.oooops)
				    	.setMessage(R.string.try_again)
				    	.setPositiveButton(android.R.string.ok, null).show();
					break;
				case AUTHENTICATION_FAILURE : 
					showException((Exception)msg.getData().getSerializable("ex"));
					break;
				case CAPTCHA_REQUIRED : {
					// Any other value, including the Blogger step, links Blogger.
					String captchaSite = "http://www.blogger.com";
					if (PICASAWEB_REQUIRES_CAPTCHA == service_requiring_captcha) {
						captchaSite = "http://picasaweb.google.com";
					}
					else if (YOUTUBE_REQUIRES_CAPTCHA == service_requiring_captcha) {
						captchaSite = "http://www.youtube.com";						
					}
					SpannableString sp = new SpannableString(BloggerAccountActivity.this.getString(R.string.captcha, captchaSite));
					Linkify.addLinks(sp, Linkify.ALL);
					AlertDialog.Builder builder = new AlertDialog.Builder(BloggerAccountActivity.this);
					builder.setTitle(sp)
					.setMessage(R.string.captcha_required_msg)
					.show();
					break;
				}
				case SUCCESS : {
					// With no blogs there is no list; the notice explains this and offers the
					// Blogger site.
					if (availableBlogs == null || availableBlogs.isEmpty()) {
						showInfoMessage();
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(BloggerAccountActivity.this);
					
					// Backing out saves no default. The screen stays open unless a service needs
					// activating.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (needToActivatePicasa || needToActivateYouTube) {
								showInfoMessage();
							}
						}
					});
					
					// Items follow availableBlogs order, so which indexes straight back into that
					// list.
					CharSequence items[] = new CharSequence[availableBlogs.size()];
					int counter = 0;
					for (Blog blog : availableBlogs) {
						items[counter++] = blog.toString();
					}
					
					builder.setTitle(R.string.select_default_blog)
						.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	Blog defaultBlog = availableBlogs.get(which);
						    	// Saves the choice, then resets the application, as the blog list
						    	// screen does when the default changes.
						    	AppUtil.setDefaultBlog(BloggerAccountActivity.this, defaultBlog);
								((BloggerDroidApplication)getApplication()).reset();
						        dialog.dismiss();
						        // The screen closes at once only when no activation notice is
						        // pending; otherwise the notice's OK button closes it.
						        if (needToActivatePicasa || needToActivateYouTube) {
						        	showInfoMessage();
						        }
						        else {
						        	BloggerAccountActivity.this.finish();
						        }
						    }
					})
					.show();
					break;
				}
			}
		}
	};
	
	/**
	 * Builds one notice from up to three parts: no blogs, Picasa not activated, and YouTube not
	 * activated. Parts after the first follow a blank line; for example, no blogs plus Picasa
	 * gives the no-blogs text, two line separators, then the Picasa text. Only the no-blogs part
	 * changes the title and adds a button to the Blogger site.
	 */
	private void showInfoMessage() {
		String title = getString(R.string.info);
		StringBuilder buf = new StringBuilder();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(BloggerAccountActivity.this);
		
		if (availableBlogs == null || availableBlogs.isEmpty()) {
			title = getString(R.string.no_blogs_available);
			buf.append(getString(R.string.no_blogs_available_msg, txtUsername.getText()));
			builder.setNeutralButton(R.string.goto_blogger, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.blogger.com")));
						BloggerAccountActivity.this.finish();
					}
				});
		}

		if (needToActivatePicasa) {
			if (buf.length() > 0) {
				buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
			}
			buf.append(getString(R.string.picasa_not_activated_msg));
		}
		
		if (needToActivateYouTube) {
			if (buf.length() > 0) {
				buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
			}
			buf.append(getString(R.string.youtube_not_activated_msg));
		}
		
		SpannableString sp = new SpannableString(buf.toString());
		Linkify.addLinks(sp, Linkify.ALL);

		builder.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(title)
			.setMessage(sp);
		
		// OK closes the screen too, since the notice ends the flow.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	           	public void onClick(DialogInterface dialog, int which) {
	           		dialog.dismiss();
	           		BloggerAccountActivity.this.finish();
	           	}
		});
		
		builder.show();
	}

	/**
	 * availableBlogs is set before the message is sent, so the handler, which runs later on the
	 * main thread, reads these blogs.
	 */
	private void handleAvailableBlogs(final List<Blog> blogs) {
		Message msg = Message.obtain();
		msg.what = SUCCESS;
		
		availableBlogs = blogs;
		handler.sendMessage(msg);		
	}
	
	/**
	 * A captcha exception is tested before the authentication type, and the no element found text
	 * only when neither type matches. Every code gets the exception attached, though the captcha
	 * and try-again dialogs do not show it.
	 */
	private void handleCredentialCheckException(Exception e) {
		Message msg = Message.obtain();

		if (e instanceof CaptchaRequiredException) {
			msg.what = CAPTCHA_REQUIRED;
		}
		else if (e instanceof AuthenticationException) {
			msg.what = AUTHENTICATION_FAILURE;
		}
		else if (e.getMessage() != null && e.getMessage().indexOf("no element found") != -1) {
			msg.what = TRY_AGAIN;
		}
		else {
			msg.what = UNKNOWN_FAILURE;
		}

		Bundle data = new Bundle();
		data.putSerializable("ex", e);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * A message containing 404 is taken as Picasa not activated, and 401 as YouTube, matching what
	 * the worker tolerates; 404 is tested first. Such a message gets the info title, the matching
	 * notice after a blank line and a button opening that site. Other messages show alone under
	 * the problems title.
	 */
	private void showException(Throwable ex) {
		String title = getString(R.string.problems);
		StringBuilder buf = new StringBuilder();
		final StringBuilder url = new StringBuilder();
		
		if (ex.getMessage() != null && ex.getMessage().contains("404")) {	// Picasa account issues
			url.append("http://picasaweb.google.com");
			title = getString(R.string.info);
			buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append(getString(R.string.picasa_not_activated_msg));
		}

		else if (ex.getMessage() != null && ex.getMessage().contains("401")) {	// YouTube account issues
			url.append("http://www.youtube.com");
			title = getString(R.string.info);
			buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append(getString(R.string.youtube_not_activated_msg));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(BloggerAccountActivity.this);
		
		builder.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(new StringBuilder(String.valueOf(ex.getMessage())).append(buf.toString()).toString());
		
		if (url.length() > 0) {
			builder.setPositiveButton(R.string.take_me_there, new DialogInterface.OnClickListener() {
		           	public void onClick(DialogInterface dialog, int which) {
		           		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
		           		dialog.dismiss();
		           	}
			});
		}
		
		builder.show();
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
		
		// Saved so uncaughtException can pass on failures it cannot show and onDestroy can restore
		// it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);	// show uncaught exceptions to the user
		
		BloggerAccountManager manager = new BloggerAccountManager(this);
		BloggerAccount account = manager.getAccount();
		
		setContentView(R.layout.blogger_account);
		
		final CheckBox cbRemember = (CheckBox)findViewById(R.id.cbSavePassword);

		txtUsername = (EditText) findViewById(R.id.username);
		if (account != null) {
			txtUsername.setText(account.getUsername());			
		}
		
		final EditText txtPassword = (EditText) findViewById(R.id.password);
		// The remember box is ticked only when a non-empty password was stored, which matches the
		// save rule below.
		if (account != null && account.getPassword() != null && account.getPassword().length() > 0) {
			txtPassword.setText(account.getPassword());
			cbRemember.setChecked(true);
		}
		manager.close();
		
		Button btn = (Button)findViewById(R.id.btnSaveBloggerAccount);
		btn.setOnClickListener(new View.OnClickListener() {
	           	public void onClick(View v) {
	           		String username = txtUsername.getText().toString();
	           		String password = txtPassword.getText().toString();

	           		BloggerAccountManager manager = new BloggerAccountManager(BloggerAccountActivity.this);
	           		// With the box unticked, only an empty password is passed to the store.
	           		BloggerAccount account = manager.createBloggerAccount(username, (cbRemember.isChecked() ? password : ""));
	           		manager.close();

	           		// password not remembered: keep it in memory only for this check
	           		if (!cbRemember.isChecked()) {
	           			account.setPassword(password);
	           		}

	           		manager.close();
	           		
	           		Toast.makeText(BloggerAccountActivity.this, getString(R.string.blogger_account_saved), Toast.LENGTH_SHORT).show();
	           		
	           		// The check uses the in-memory account, which holds the typed password either
	           		// way.
	           		checkCredentialsAndGetBlogs(account);			
	           	}
	        });
		
		// if this was called from post failure, then don't wait until they press save button
    	if (Constants.ACTION_ACCOUNT.equals(getIntent().getAction())) {
    		// clear notification
    		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    		nm.cancel(Constants.NOTIFICATION_ERROR_ID);
    		
    		checkCredentialsAndGetBlogs(AppUtil.getBloggerAccount(BloggerAccountActivity.this));
    	}
	}

	/**
	 * Runs three checks in order: Blogger blogs, Picasa, then YouTube. The first failure that is
	 * not a tolerated 404 or 401 ends the run and goes to handleCredentialCheckException. The
	 * handler closes the progress dialog whatever the outcome.
	 */
	private void checkCredentialsAndGetBlogs(final BloggerAccount account) {
		// a service activated since the last check is no longer reported
		needToActivatePicasa = false;
		needToActivateYouTube = false;
		
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.verifying));
    	
		((BloggerDroidApplication)getApplication()).getCommunicatorThreadPool().execute(new Runnable() {
			public void run() {
				try {
					service_requiring_captcha = BLOGGER_REQUIRES_CAPTCHA;
					
					List<Blog> blogs = BloggerUtil.getAvailableBlogs(BloggerAccountActivity.this, account);

					service_requiring_captcha = PICASAWEB_REQUIRES_CAPTCHA;
					
					try {
						PicasaUtil.verifyCredentials(account);
					}
					catch (Exception e) {
						// A 404 from Picasa is flagged and passed over; any other exception is
						// rethrown to the outer catch with the Picasa step still recorded.
						if (e.getMessage() != null && e.getMessage().contains("404")) {
							needToActivatePicasa = true;
						}
						else {
							throw e;
						}
					}

					service_requiring_captcha = YOUTUBE_REQUIRES_CAPTCHA;
					
					try {
						YouTubeUtil.verifyCredentials(account);
					}
					catch (Exception e) {
						// YouTube gets the same treatment, with 401 as the tolerated reply.
						if (e.getMessage() != null && e.getMessage().contains("401")) {
							needToActivateYouTube = true;
						}
						else {
							throw e;
						}
					}
					
					// Reset so that no step is named once all of them have passed.
					service_requiring_captcha = SUCCESS;
					
					// All good! Now, can do the rest of the heavy lifting
					handleAvailableBlogs(blogs);
				}
				catch (Exception e) {
					handleCredentialCheckException(e);
				}
			}
		});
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
