/*
 * Lets the user either reuse the Blogger account for Picasa or enter separate credentials, saves
 * them, and verifies them in the background. A preference decides the mode; in Blogger mode the
 * inputs and save button are disabled and filled from a stored account. Saving stores the account
 * through PicasaAccountManager, then checkCredentials runs PicasaUtil.verifyCredentials on the
 * application's pool thread and reports the outcome as a Message whose what code the main-thread
 * handler turns into a dialog. Until it is destroyed, the screen is the default uncaught exception
 * handler.
 */
package and.blogger.paid;

import and.blogger.paid.db.PicasaAccountManager;
import and.blogger.paid.google.model.CaptchaRequiredException;
import and.blogger.paid.model.GoogleAccount;
import and.blogger.paid.model.PicasaAccount;
import and.blogger.paid.util.AppUtil;
import and.blogger.paid.util.PicasaUtil;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.apache.http.auth.AuthenticationException;

public class PicasaAccountActivity extends Activity implements Thread.UncaughtExceptionHandler {

    /**
     * Result codes sent as Message.what: failures are negative, success is zero.
     */
    private static final int AUTHENTICATION_FAILURE = -1;
    private static final int UNKNOWN_FAILURE = -2;
    private static final int CAPTCHA_REQUIRED = -3;
    private static final int TRY_AGAIN = -4;
    private static final int SUCCESS = 0;

    private SharedPreferences prefs;

    private ProgressDialog progressDialog = null;
    /** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /** Set at destroy: a check that ends later has no window to show its result on. */
    private boolean destroyed;

    /**
     * The handler is created on the main thread, so results sent from the pool thread show their
     * dialogs there. The progress dialog is dismissed first for every outcome, unless the screen
     * is gone.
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
            case UNKNOWN_FAILURE:
            case AUTHENTICATION_FAILURE: {
                // Both codes read the exception that handleCredentialCheckException stored in the
                // Bundle under "ex".
                showException((Exception) msg.getData().getSerializable("ex"));
                break;
            }

            case TRY_AGAIN: {
                new AlertDialog.Builder(PicasaAccountActivity.this).setTitle(R.string.oooops).setMessage(R.string.try_again).setPositiveButton(android.R.string.ok, null).show();
                break;
            }
            case CAPTCHA_REQUIRED: {
                final String captchaSite = "http://picasaweb.google.com";
                // The address is put into the title text and linkified, so the user can open the
                // site to solve the captcha; nothing is asked for here.
                final SpannableString spStr = new SpannableString(getString(R.string.captcha, captchaSite));
                Linkify.addLinks(spStr, Linkify.ALL);

                AlertDialog.Builder builder = new AlertDialog.Builder(PicasaAccountActivity.this);
                builder.setTitle(spStr).setMessage(R.string.captcha_required_msg).show();

                break;
            }

            case SUCCESS: {
                AlertDialog.Builder builder = new AlertDialog.Builder(PicasaAccountActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.success);
                builder.setMessage(R.string.credentials_successfully_verified);
                builder.show();
                break;
            }
            }
        }
    };

    /**
     * Maps a failed check to a result code, where the first matching test wins: an exception that
     * is neither captcha nor authentication but whose message contains "no element found" becomes
     * TRY_AGAIN. The exception rides along for every code, and sendMessage hands it from the pool
     * thread to the main thread.
     */
    private void handleCredentialCheckException(Exception e) {
        Message msg = Message.obtain();

        if (e instanceof CaptchaRequiredException) {
            msg.what = CAPTCHA_REQUIRED;
        } else if (e instanceof AuthenticationException) {
            msg.what = AUTHENTICATION_FAILURE;
        } else if (e.getMessage() != null && e.getMessage().indexOf("no element found") != -1) {
            msg.what = TRY_AGAIN;
        } else {
            msg.what = UNKNOWN_FAILURE;
        }

        Bundle data = new Bundle();
        data.putSerializable("ex", e);
        msg.setData(data);

        handler.sendMessage(msg);
    }

    private void showException(final Throwable ex) {
        final String exMsg = ex.getMessage();
        String title = getString(R.string.problems);
        // A null message gives an empty body instead of failing here.
        StringBuilder buf = new StringBuilder(exMsg != null ? exMsg : "");
        final StringBuilder url = new StringBuilder();
        // A message containing "404" turns the dialog into an info notice: two line breaks and the
        // not-activated text are appended, and url is filled so a button to open the site is
        // added.
        if (exMsg != null && ex.getMessage().contains("404")) {
            url.append("http://picasaweb.google.com");
            title = getString(R.string.info);
            buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append(getString(R.string.picasa_not_activated_msg));
        }

        final SpannableString spStr = new SpannableString(buf.toString());
        Linkify.addLinks(spStr, Linkify.ALL);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(spStr);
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

        // Same arrangement as the history screen: the previous default is kept and given back in
        // onDestroy.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        setContentView(R.layout.picasa_account);

        prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

        final GoogleAccount account = AppUtil.getPicasaAccount(this);

        CheckBox cb = (CheckBox) findViewById(R.id.cbUseBloggerAcc);
        // The box is set before its listener is attached, so setup does not fire it; the listener
        // uses the text fields assigned below, which exist by the time the user can toggle.
        cb.setChecked(useBloggerAccount());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disable();
                    fillView(AppUtil.getBloggerAccount(PicasaAccountActivity.this));
                } else {
                    enableAndClear();
                }
                // The choice is stored after the views are updated, so the next creation opens in
                // the same mode.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(Constants.PREFS_PICASA_ACC_USE_BLOGGER_ACC, isChecked);
                edit.commit();
            }
        });

        txtUsername = (EditText) findViewById(R.id.username);
        txtPassword = (EditText) findViewById(R.id.password);
        cbRemember = (CheckBox) findViewById(R.id.cbSavePassword);

        // The account here comes from getPicasaAccount; outside Blogger mode it fills the fields
        // only when it is a PicasaAccount.
        if (useBloggerAccount()) {
            disable();
            fillView(account);
        } else if (account instanceof PicasaAccount) {
            fillView(account);
        }

        Button btn = (Button) findViewById(R.id.btnSaveAccount);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = txtUsername.getText().toString();
                String password = txtPassword.getText().toString();

                PicasaAccountManager manager = new PicasaAccountManager(PicasaAccountActivity.this);
                // The password is stored only when remember is ticked, otherwise an empty string;
                // the check below still uses the typed password.
                manager.createAccount(username, cbRemember.isChecked() ? password : "");
                manager.close();

                Toast.makeText(PicasaAccountActivity.this, getString(R.string.picasa_account_saved), Toast.LENGTH_SHORT).show();

                checkCredentials(username, password);
            }
        });

    }

    private EditText txtUsername;
    private EditText txtPassword;
    private CheckBox cbRemember;

    private void fillView(GoogleAccount account) {
        if (account != null) {
            txtUsername.setText(account.getUsername());
        }
        // The password and the ticked remember box are applied only for a non-empty password;
        // otherwise the fields keep what they hold.
        if (account != null && account.getPassword() != null && account.getPassword().length() > 0) {
            txtPassword.setText(account.getPassword());
            cbRemember.setChecked(true);
        }
    }

    private void disable() {
        setViewsEnabled(false);
    }

    private void setViewsEnabled(boolean enabled) {
        View v = findViewById(R.id.username);
        v.setEnabled(enabled);
        v = findViewById(R.id.password);
        v.setEnabled(enabled);
        v = findViewById(R.id.cbSavePassword);
        v.setEnabled(enabled);
        // The save button is disabled too, so nothing can be saved from this screen in Blogger
        // mode.
        v = findViewById(R.id.btnSaveAccount);
        v.setEnabled(enabled);
    }

    private void enableAndClear() {
        setViewsEnabled(true);
        txtUsername.setText("");
        txtPassword.setText("");
        cbRemember.setChecked(false);
    }

    private boolean useBloggerAccount() {
        // Defaults to true when the choice was never stored, so a first visit starts in Blogger
        // mode.
        return prefs.getBoolean(Constants.PREFS_PICASA_ACC_USE_BLOGGER_ACC, true);
    }

    private void checkCredentials(final String username, final String password) {
        // Kept in a field so the handler can dismiss it when a result arrives and onDestroy when
        // the screen closes.
        progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.verifying_credentials));

        BloggerDroidApplication app = (BloggerDroidApplication) getApplication();
        app.getCommunicatorThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An ad hoc account with the typed credentials and no captcha token or answer.
                    PicasaUtil.verifyCredentials(new GoogleAccount() {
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
        // Restored only while this screen is still the default, so a later screen's handler stays.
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
        // The failure arrives on a background thread, so the dialog is built on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                showException(ex);
            }
        });
    }

}
