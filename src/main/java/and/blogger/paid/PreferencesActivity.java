/*
 * Builds the app's settings screen in code each time it resumes: Blogger, Picasa, YouTube,
 * blog-post and notification categories, in that order. Account, blog-list and template entries
 * are links that start other activities, while the list and checkbox entries copy each accepted
 * change into the Constants.PREFS_NAME file opened in onCreate. From creation until destruction
 * the activity is also the process-wide default uncaught exception handler: failures on other
 * threads appear as an alert dialog, and the rest go to the handler it replaced. A Flurry session
 * is opened in onStart and closed in onStop.
 */
package and.blogger.paid;

import java.lang.Thread.UncaughtExceptionHandler;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.flurry.android.FlurryAgent;

/**
 * Builds the whole settings screen in code. Each change listener also writes its value into the
 * Constants.PREFS_NAME preferences file, which the publishing code reads.
 */
public class PreferencesActivity extends PreferenceActivity implements
		UncaughtExceptionHandler {

	/**
	 * Opened in onCreate, which the lifecycle runs before onResume builds the screen, so every
	 * listener and every setChecked call below finds it set.
	 */
	private SharedPreferences prefs;

	/** The handler this screen replaced: it takes the main thread's failures and is put back at destroy. */
	private UncaughtExceptionHandler defaultHandler;
	/** Set at destroy: failures then go on to the earlier handler. */
	private boolean destroyed;

	/*
	 * (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onStart()
	 */
	@Override
	protected void onStart() {
		// Paired with onEndSession in onStop, so each span during which the screen is visible is
		// one Flurry session.
		super.onStart();
		// flurry
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// flurry
		FlurryAgent.onEndSession(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This replaces the default handler for every thread in the process, not only this
		// activity's threads, until the activity is destroyed.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		// PublishBroadcastReceiver opens the same file name, so renaming it here leaves earlier
		// values unread.
		prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The screen is rebuilt on each resume, so the checkboxes reread their state from Constants.PREFS_NAME
		// after returning from an account or template screen.
		setPreferenceScreen(createPrefsScreen());
	}

	/**
	 * The order of these calls is the order in which the categories appear on screen; a new
	 * category goes wherever its call is placed.
	 */
	private PreferenceScreen createPrefsScreen() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(				
				this);
		
		createBloggerSettings(root);
        createPicasaSettings(root);
        createYouTubeSettings(root);
        createGeneralBlogPostPreferences(root);
        createNotificationPreferences(root);
		return root;
	}

	/**
	 * A nested PreferenceScreen given only an intent holds no value and acts as a link: tapping it
	 * starts PicasaAccountActivity.
	 */
	private void createPicasaSettings(PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
        prefsCategory.setTitle(R.string.prefsPicasa);
        root.addPreference(prefsCategory);
		PreferenceScreen intentPref = getPreferenceManager()
				.createPreferenceScreen(this);
		intentPref.setIntent(new Intent(this, PicasaAccountActivity.class));
		intentPref.setTitle(R.string.picasa_account);
		intentPref.setSummary(R.string.picasa_account_desc);
		prefsCategory.addPreference(intentPref);		
	}

	private void createYouTubeSettings(PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
        prefsCategory.setTitle(R.string.prefsYouTube);
        root.addPreference(prefsCategory);
		PreferenceScreen intentPref = getPreferenceManager()
				.createPreferenceScreen(this);
		intentPref.setIntent(new Intent(this, YouTubeAccountActivity.class));
		intentPref.setTitle(R.string.youtube_account);
		intentPref.setSummary(R.string.youtube_account_desc);
		prefsCategory.addPreference(intentPref);
		
		// Matched by index to the entries below: "1" is the embed choice and "2" the share-as-link
		// choice, and the stored value is the string, not the label.
		final String[] entryValues = new String[] { "1", "2" };

		final String[] entries = new String[] {
				getString(R.string.youtube_share_clip_embed),
				getString(R.string.youtube_share_clip_as_link) };

		// A keyed ListPreference also loads and persists its value through the preference
		// manager's own store. The listener copies the choice into Constants.PREFS_NAME as well.
		final ListPreference listPrefs = new ListPreference(this);
		listPrefs.setEntries(entries);
		listPrefs.setEntryValues(entryValues);
		listPrefs.setDefaultValue(Constants.DEFAULT_YOUTUBE_SHARE_AS);
		listPrefs.setDialogTitle(R.string.youtube_share_clip);
		listPrefs.setTitle(R.string.youtube_share_clip);
		listPrefs.setSummary(R.string.youtube_share_clip_desc);
		listPrefs.setKey(Constants.PREFS_YOUTUBE_SHARE_AS);
		listPrefs
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = prefs.edit();
						// Stored as a String, unlike the upload size and quality, which are stored
						// as ints, so readers of this key must use getString.
						editor.putString(Constants.PREFS_YOUTUBE_SHARE_AS, (String)newValue);
						editor.commit();
						return true;
					}
				});
		prefsCategory.addPreference(listPrefs);
	}

	private void createNotificationPreferences(PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
        prefsCategory.setTitle(R.string.prefsNotifications);
        root.addPreference(prefsCategory);

		// Notification
		CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION);
		checkBoxPref.setTitle(R.string.lblShowSuccessNotification);
		checkBoxPref.setSummary(R.string.lblShowSuccessNotificationDesc);
		// The first checked state comes from Constants.PREFS_NAME and is true when the key is
		// absent; the other checkboxes read the same file with their own defaults.
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION, true));
		checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION, (Boolean)newValue);
				editor.commit();
				// Returning true lets the checkbox accept the new state; false would keep the old
				// tick even though the file had already been written.
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);
	}

	private void createGeneralBlogPostPreferences(PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
        prefsCategory.setTitle(R.string.prefsGeneralBlogPostPrefs);
        root.addPreference(prefsCategory);

		// Widths in pixels. Each label is built from its value, e.g. the second is
		// getString(R.string.small) + " 288px", so changing a value here also changes its label.
		final String[] entryValues = new String[] { "144", "288", "400",
				"800" };

		final String[] entries = new String[] {
				getString(R.string.thumbnail) + " " + entryValues[0] + "px",
				getString(R.string.small) + " " + entryValues[1] + "px",
				getString(R.string.medium) + " " + entryValues[2] + "px",
				getString(R.string.large) + " " + entryValues[3] + "px" };

		final ListPreference listPrefs = new ListPreference(this);
		listPrefs.setEntries(entries);
		listPrefs.setEntryValues(entryValues);
		// Used as the value when the preference manager's own store has nothing yet for this key;
		// it plays no part in Constants.PREFS_NAME until a choice is made.
		listPrefs.setDefaultValue(Constants.DEFAULT_BLOG_IMAGE_SIZE);
		listPrefs.setDialogTitle(R.string.lblBlogImageSize);
		listPrefs.setTitle(R.string.lblBlogImageSize);
		listPrefs.setSummary(R.string.lblBlogImageSizeDesc);
		listPrefs.setKey(Constants.PREFS_BLOG_IMG_SIZE);
		listPrefs
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = prefs.edit();
						editor.putString(Constants.PREFS_BLOG_IMG_SIZE, (String)newValue);
						editor.commit();
						return true;
					}
				});
		prefsCategory.addPreference(listPrefs);
		
		// Each label equals 100 divided by its value: 1 gives "100 %", 2 gives "50 %", 4 gives "25
		// %".
		final String[] iSizeEntryValues = new String[] { "1", "2", "4" };

		final String[] iSizeEntries = new String[] { "100 %", "50 %", "25 %" };

		final ListPreference uisPrefs = new ListPreference(this);
		uisPrefs.setEntries(iSizeEntries);
		uisPrefs.setEntryValues(iSizeEntryValues);
		// ListPreference holds strings, so the int default is turned into a string here and turned
		// back into an int by the listener.
		uisPrefs.setDefaultValue(String.valueOf(Constants.DEFAULT_IMAGE_SIZE));
		uisPrefs.setDialogTitle(R.string.lblUploadedImageSize);
		uisPrefs.setTitle(R.string.lblUploadedImageSize);
		uisPrefs.setSummary(R.string.lblUploadedImageSizeDesc);
		uisPrefs.setKey(Constants.PREFS_UPLOADED_IMG_SIZE);
		uisPrefs
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = prefs.edit();
						// parseInt only ever sees one of "1", "2" or "4", because a ListPreference
						// reports only its entry values; the managed store keeps the string while
						// this file keeps the int.
						editor.putInt(Constants.PREFS_UPLOADED_IMG_SIZE, Integer.parseInt((String)newValue));
						editor.commit();
						return true;
					}
				});
		prefsCategory.addPreference(uisPrefs);
		
		// Eleven quality steps from 100 down to 0 in tens; the labels are the same strings as the
		// values.
		final String[] quValues = new String[] { "100", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0"};

		final String[] quEntries = new String[] { "100", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0" };

		final ListPreference uiqPrefs = new ListPreference(this);
		uiqPrefs.setEntries(quEntries);
		uiqPrefs.setEntryValues(quValues);
		uiqPrefs.setDefaultValue(String.valueOf(Constants.DEFAULT_IMAGE_QUALITY));
		uiqPrefs.setDialogTitle(R.string.lblUploadedImageQuality);
		uiqPrefs.setTitle(R.string.lblUploadedImageQuality);
		uiqPrefs.setSummary(R.string.lblUploadedImageQualityDesc);
		uiqPrefs.setKey(Constants.PREFS_UPLOADED_IMG_QUALITY);
		uiqPrefs
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Editor editor = prefs.edit();
						// Stored as an int, as for the upload size; e.g. choosing "70" writes 70.
						editor.putInt(Constants.PREFS_UPLOADED_IMG_QUALITY, Integer.parseInt((String)newValue));
						editor.commit();
						return true;
					}
				});
		prefsCategory.addPreference(uiqPrefs);
			
		// Editor Preferences
		
		// Replace new line with BR
		CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR);
		checkBoxPref.setTitle(R.string.lblReplaceNewLine);
		checkBoxPref.setSummary(R.string.lblReplaceNewLineDesc);
		// Newline replacement is on by default, whereas both capitalization options and advanced
		// mode default to off.
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR, true));
		checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);	
		
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_EDITOR_CAPITALIZE_TITLE);
		checkBoxPref.setTitle(R.string.lblCapitalizeTitle);
		checkBoxPref.setSummary(R.string.lblCapitalizeTitleDesc);
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_CAPITALIZE_TITLE, false));
		checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_CAPITALIZE_TITLE, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);
		
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_EDITOR_CAPITALIZE_SENTENCES);
		checkBoxPref.setTitle(R.string.lblCapitalizeSentences);
		checkBoxPref.setSummary(R.string.lblCapitalizeSentencesDesc);
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_CAPITALIZE_SENTENCES, false));
		checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_CAPITALIZE_SENTENCES, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);
		
		PreferenceScreen intentPref;
		
		// Both template links open TemplateActivity and are told apart only by the action set on
		// their intents, so that activity has to branch on the action.
		intentPref = getPreferenceManager().createPreferenceScreen(this);
		Intent intent = new Intent(this, TemplateActivity.class);
		intent.setAction(Constants.INTENT_ACTION_TEMPL_ADV_PICS);
		intentPref.setIntent(intent);
		intentPref.setTitle(R.string.template_adv_pic);
		intentPref.setSummary(R.string.template_adv_pic_desc);
		prefsCategory.addPreference(intentPref);

		intentPref = getPreferenceManager().createPreferenceScreen(this);
		intent = new Intent(this, TemplateActivity.class);
		intent.setAction(Constants.INTENT_ACTION_TEMPL_ADV_VIDEO);
		intentPref.setIntent(intent);
		intentPref.setTitle(R.string.template_adv_video);
		intentPref.setSummary(R.string.template_adv_video_desc);
		prefsCategory.addPreference(intentPref);
		
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_EDITOR_ADV_MODE);
		checkBoxPref.setTitle(R.string.lblAdvanceMode);
		checkBoxPref.setSummary(R.string.lblAdvanceModeDesc);
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_ADV_MODE, false));
		checkBoxPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_ADV_MODE, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);
		
	}

	private void createBloggerSettings(PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
        prefsCategory.setTitle(R.string.prefsBlogger);
        root.addPreference(prefsCategory);
        
        // The same variable is reused for the two links; each one is a fresh screen, so the first
        // link is not changed by the second.
        PreferenceScreen intentPref = null;
		intentPref = getPreferenceManager()
				.createPreferenceScreen(this);
		intentPref.setIntent(new Intent(this, BloggerAccountActivity.class));
		intentPref.setTitle(R.string.blogger_account);
		intentPref.setSummary(R.string.blogger_account_desc);
		prefsCategory.addPreference(intentPref);
	
		intentPref = getPreferenceManager()
				.createPreferenceScreen(this);
		intentPref.setIntent(new Intent(this, BlogListActivity.class));
		intentPref.setTitle(R.string.blogs);
		intentPref.setSummary(R.string.blogs_desc);
		prefsCategory.addPreference(intentPref);
	}
	
	/**
	 * The dialog shows only the throwable's message under the R.string.problems title, with no
	 * stack trace.
	 */
	private void showException(Throwable ex) {
		new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_alert).setTitle(R.string.problems)
				.setMessage(ex.getMessage()).show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang
	 * .Thread, java.lang.Throwable)
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// Another thread's exception is shown in a dialog. The main loop has ended with its own,
		// so no dialog could show: the earlier default handler gets it, as it does once this screen
		// is gone (a later one can hand it back).
		if (destroyed || thread == getMainLooper().getThread()) {
			defaultHandler.uncaughtException(thread, ex);
			return;
		}
		// A dialog has to be built on the UI thread, while the failure arrives on the thread that
		// threw, so the dialog is posted to the main thread here.
		runOnUiThread(new Runnable() {
			public void run() {
				showException(ex);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set first so that a failure arriving after this point goes to the earlier handler rather
		// than to this finished activity.
		destroyed = true;
		// Only restored while this activity is still the default, so a handler installed by other
		// code after onCreate is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

}
