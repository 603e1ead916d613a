package and.blogger.paid;

import android.app.Dialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Lets the app's background work finish, as time does on a device: the communicator pool runs one
 * task at a time, so a task queued behind the others ends after them.
 */
final class Background {

	private Background() {
	}

	/** Waits for the communicator pool, then runs what it posted to the main thread. */
	static void finish() throws Exception {
		BloggerDroidApplication app = (BloggerDroidApplication) RuntimeEnvironment.getApplication();
		for (int i = 0; i < 3; i++) {
			app.getCommunicatorThreadPool().submit(new Runnable() {
				public void run() {
				}
			}).get();
			ShadowLooper.idleMainLooper();
		}
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
