package and.blogger.paid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GoogleServices;

/**
 * The README's start command, not a test: starts the Google services replacement and the
 * manifest's launcher activity under Robolectric, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GoogleServices google = GoogleServices.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			System.out.println("Started " + launch.getComponent().getClassName() + ", window title: " + activity.getTitle());
			print(activity.getWindow().getDecorView(), "  ");
		} finally {
			google.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName()
					+ (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
					+ ": \"" + tv.getText() + "\"" + (tv.getHint() != null ? " (hint \"" + tv.getHint() + "\")" : ""));
		} else if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + (view.getId() >>> 24 == 0x7f ? "  " : ""));
			}
		}
	}
}
