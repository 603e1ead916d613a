/*
 * Runs publish jobs in the background. onCreate looks up the notification manager, the app's
 * private preferences and the application object once. Each onStart with a non-null intent opens
 * an analytics session and hands those objects, with the intent's extras, to a new Publisher on
 * the application's shared communicator thread pool. A failure while starting is logged and stops
 * the service, and onDestroy ends the analytics session.
 */
package and.blogger.paid;

import and.blogger.paid.util.Publisher;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class AdvancedPublishService extends Service {

	private NotificationManager nm;
	private Bundle bundle;
	private BloggerDroidApplication app;
	private SharedPreferences prefs;
	
	protected String text;
	protected String labels;
	protected String title;
	protected String mediaStr;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
		app = (BloggerDroidApplication)getApplication();
	}

	@Override	
    public void onStart(Intent intent, int startId) {
		try {
			super.onStart(intent, startId);
			if (intent != null) {
				FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
				bundle = intent.getExtras();
				app.getCommunicatorThreadPool().execute(new Publisher(this, nm, prefs, bundle));				
			}
		} catch (Throwable e) {
			String msg = e.getMessage();
			// A null pointer is logged with a fixed text in place of its own message, which for
			// this exception may be null.
			if (e instanceof NullPointerException) {
				msg = "Intent == null -> Android bug!";
			}
			Log.e(Constants.TAG, msg);
			stopSelf();
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}
	
}
