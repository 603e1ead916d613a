/*
 * Cancels the app's notification with the fixed id whenever the service is started, then stops
 * itself at once; it cannot be bound, so onBind returns null.
 */
package and.blogger.paid;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when the user taps the success notification: removes it and stops.
 */
public class ClearNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Constants.NOTIFICATION_ID);
		// Stopping right after the cancel means nothing keeps running between taps.
		stopSelf();
	}
}
