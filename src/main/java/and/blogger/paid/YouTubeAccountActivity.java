/*
 * Lets the user enter, save and test the YouTube account used by the app, or reuse the Blogger
 * account through a checkbox stored in shared preferences. Saving writes the account through
 * YouTubeAccountManager and then verifies the typed credentials on the application's communicator
 * thread pool while a progress dialog shows. The worker reports to a main-thread Handler with a
 * message code for success, captcha, authentication failure, retry or unknown failure, and each
 * code picks a dialog. While the screen lives, it is also the process-wide default uncaught
 * exception handler, and it puts the previous handler back at destroy.
 */
package and.blogger.paid;

import and.blogger.paid.db.YouTubeAccountManager;
import and.blogger.paid.google.model.CaptchaRequiredException;
import and.blogger.paid.model.GoogleAccount;
import and.blogger.paid.model.YouTubeAccount;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.YouTubeUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.lang.Thread.UncaughtExceptionHandler;

import org.apache.http.auth.AuthenticationException;

/**
 * Implements UncaughtExceptionHandler so onCreate can install the screen as the default handler
 * for all threads.
 */
public class YouTubeAccountActivity extends Activity implements UncaughtExceptionHandler {

	/**
	 * Message codes sent from the credential check to handler: SUCCESS is 0 and the failures are
	 * negative, each distinct so handleMessage can switch on them.
	 */
	private final static int AUTHENTICATION_FAILURE = -1;
	private final static int UNKNOWN_FAILURE = -2;
	private final static int CAPTCHA_REQUIRED = -3;
	private final static int TRY_AGAIN = -4;
	private final static int SUCCESS = 0;

	private EditText txtUsername;
	private EditText txtPassword;
	private CheckBox cbRemember;

	/**
	 * Holds the use-Blogger-account flag, read by useBloggerAccount and written whenever the
	 * checkbox changes.
	 */
	private SharedPreferences prefs;

	/**
	 * Set by checkCredentials and dismissed by handler or onDestroy; null until the first check.
	 */
	private ProgressDialog progressDialog = null;
	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: a check that ends later has no window to show its result on. */
	private boolean destroyed;

	/**
	 * Runs on the UI thread. Every outcome first dismisses the verification progress dialog, unless
	 * the screen is gone.
	 */
	private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (destroyed) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
            case TRY_AGAIN:
                new AlertDialog.Builder(YouTubeAccountActivity.this).setTitle(R.string.oooops)
                .setMessage(R.string.try_again)
                .setPositiveButton(android.R.string.ok, null)
                .show();
                break;
            case CAPTCHA_REQUIRED:
				// The captcha title carries the site address as a link made clickable by Linkify;
				// no captcha answer is collected on this screen.
				String captchaSite = "http://www.youtube.com";
				SpannableString spStr = new SpannableString(getString(R.string.captcha, captchaSite));
				Linkify.addLinks(spStr, Linkify.ALL);
				AlertDialog.Builder builder = new AlertDialog.Builder(YouTubeAccountActivity.this);
				builder.setTitle(spStr)
				.setMessage(R.string.captcha_required_msg)
				.show();
			break;
			case UNKNOWN_FAILURE:
				// The exception travels in the message bundle under "ex", as put by
				// handleCredentialCheckException; both failure codes show it the same way.
				showException((Exception) msg.getData().getSerializable("ex"));
			break;
			case AUTHENTICATION_FAILURE:
				showException((Exception) msg.getData().getSerializable("ex"));
			break;
			case SUCCESS:
				AlertDialog.Builder aB = new AlertDialog.Builder(YouTubeAccountActivity.this);
				aB.setIcon(android.R.drawable.ic_dialog_info);
				aB.setTitle(R.string.success);
				aB.setMessage(R.string.credentials_successfully_verified);
				aB.show();
			break;
			}
		}
	};

	/**
	 * Handle a credential check exception and send a message to the according
	 * Handler. The message's "what" setting indicates the type of exception.
	 * 
	 * @param e
	 */
	private void handleCredentialCheckException(Exception e) {
		Message msg = Message.obtain();

		if (e instanceof CaptchaRequiredException) {
			msg.what = CAPTCHA_REQUIRED;
		} else if (e instanceof AuthenticationException) {
			msg.what = AUTHENTICATION_FAILURE;
		} else {
			if(e.getMessage() != null && e.getMessage().indexOf("no element found") != -1) {
				msg.what = TRY_AGAIN;
			}
			else {
				msg.what = UNKNOWN_FAILURE;
			}
		}

		Bundle data = new Bundle();
		// Storing it in a Bundle works because every Throwable is Serializable.
		data.putSerializable("ex", e);
		msg.setData(data);

		// Called on the pool thread; sendMessage hands the message to the main thread that owns
		// handler.
		handler.sendMessage(msg);
	}
	
	/**
	 * Shows the exception in a dialog. If the account is not activated for
	 * YouTube, offers a link to YouTube.
	 * 
	 * @param ex
	 */
	private void showException(final Throwable ex) {
	    String exMsg = ex.getMessage();
	    String title = getString(R.string.problems);
	    // A null exception message becomes empty text instead of failing.
	    StringBuilder buf = new StringBuilder(exMsg != null ? exMsg : "");
	    final StringBuilder url = new StringBuilder();
	    // A message containing 401 switches the title to info, appends the not-activated text
	    // after a blank line, and fills url, whose non-zero length then adds a button that opens
	    // YouTube.
	    if (exMsg != null && ex.getMessage().contains("401")) {
	        url.append("http://www.youtube.com");
	        title = getString(R.string.info);
	        buf.append(System.getProperty("line.separator"))
	        .append(System.getProperty("line.separator"))
	        .append(getString(R.string.youtube_not_activated_msg));
	    }
	    SpannableString spStr = new SpannableString(buf.toString());
	    Linkify.addLinks(spStr, Linkify.ALL);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(title)
        .setMessage(spStr);
        if (url.length() > 0) {
            builder.setPositiveButton(R.string.take_me_there, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
                    dialog.dismiss();
                }
            });
        }
        builder.show();
	}
	
	/* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A Flurry session opens here and closes in onStop.
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the previous handler so uncaughtException can delegate to it and onDestroy can
		// restore it; the new handler covers every thread in the process.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		setContentView(R.layout.picasa_account);

		prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

		final GoogleAccount account = AppUtil.getYouTubeAccount(this);

		CheckBox cb = (CheckBox) findViewById(R.id.cbUseBloggerAcc);
		// The initial state comes from preferences and is checked when the key is absent.
		cb.setChecked(useBloggerAccount());
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking copies the Blogger account into the disabled fields; unchecking enables
				// and empties them. Either way the choice is committed to preferences at once.
				if (isChecked) {
					disable();
					fillView(AppUtil.getBloggerAccount(YouTubeAccountActivity.this));
				} else {
					enableAndClear();
				}

				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(Constants.PREFS_YOUTUBE_ACC_USE_BLOGGER_ACC, isChecked);
				edit.commit();
			}
		});

		txtUsername = (EditText) findViewById(R.id.username);
		txtPassword = (EditText) findViewById(R.id.password);
		cbRemember = (CheckBox) findViewById(R.id.cbSavePassword);

		// A stored account fills the fields without reuse only if it is a YouTubeAccount; any
		// other type leaves them empty.
		if (useBloggerAccount()) {
			disable();
			fillView(account);
		} else if (account instanceof YouTubeAccount) {
			fillView(account);
		}
		
		Button btn = (Button) findViewById(R.id.btnSaveAccount);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String username = txtUsername.getText().toString();
				String password = txtPassword.getText().toString();
				YouTubeAccountManager manager = new YouTubeAccountManager(YouTubeAccountActivity.this);
				// The password is stored only when remember is checked and is otherwise an empty
				// string, yet the check below uses the typed password: unchecked with password
				// "abc" stores "" and verifies "abc".
				manager.createAccount(username, cbRemember.isChecked() ? password : "");
				manager.close();
				Toast.makeText(YouTubeAccountActivity.this, getString(R.string.youtube_account_saved), Toast.LENGTH_SHORT).show();
				
				checkCredentials(username, password);
			}
		});
	}
	
	/**
	 * A null account leaves the fields untouched; a password fills its field and ticks remember
	 * only if it is non-empty.
	 */
	private void fillView(GoogleAccount account) {
		if (account != null) {
			txtUsername.setText(account.getUsername());
		}
		if (account != null && account.getPassword() != null && account.getPassword().length() > 0) {
			txtPassword.setText(account.getPassword());
			cbRemember.setChecked(true);
		}
	}
	
	private void disable() {
		setViewsEnabled(false);
	}
	
	/**
	 * Also toggles the save button, so a reused Blogger account can't be saved or checked from
	 * here.
	 */
	private void setViewsEnabled(boolean enabled) {
	    View v = findViewById(R.id.username);
        v.setEnabled(enabled);
        findViewById(R.id.password).setEnabled(enabled);
        findViewById(R.id.cbSavePassword).setEnabled(enabled);
        findViewById(R.id.btnSaveAccount).setEnabled(enabled);
	}
	
	private void enableAndClear() {
        setViewsEnabled(true);
		txtUsername.setText("");
		txtPassword.setText("");
		cbRemember.setChecked(false);
	}

	private boolean useBloggerAccount() {
		// An absent key reads as true, so until the box is changed the Blogger account is reused.
		return prefs.getBoolean(Constants.PREFS_YOUTUBE_ACC_USE_BLOGGER_ACC, true);
	}
	
	private void checkCredentials(final String username, final String password) {
		// The dialog stays up until handler receives an outcome code or the screen is destroyed.
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.verifying_credentials));
		((BloggerDroidApplication) getApplication()).getCommunicatorThreadPool().execute(new Runnable() {

			public void run() {

				try {
					// The anonymous account carries the typed values with no captcha token or
					// answer, so no captcha is answered on this path.
					YouTubeUtil.verifyCredentials(new GoogleAccount() {

						public String getUsername() {
							return username;
						}

						public String getPassword() {
							return password;
						}

						public String getCaptchaToken() {
							return null;
						}

						public String getCaptchaAnswer() {
							return null;
						}
					});
					Message msg = Message.obtain();
					msg.what = SUCCESS;

					handler.sendMessage(msg);

				} catch (Exception e) {
					// Every Exception from the check becomes a coded message rather than reaching
					// the uncaught handler.
					handleCredentialCheckException(e);
				}
			}
		});
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // the progress window closes with the screen, since a later result shows nothing
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Restores the handler only if this screen is still installed, so a handler set later by
        // another screen stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }

	/* (non-Javadoc)
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The main loop has ended with this exception, or this screen is gone (a later one can
        // hand it back), so no dialog could show.
        if (destroyed || thread == getMainLooper().getThread()) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        // A failure on any other thread while the screen is alive shows as a dialog on the main
        // thread instead of reaching the saved handler.
        runOnUiThread(new Runnable() {
            public void run() {
                showException(ex);
            }
        });
    }
	
}
