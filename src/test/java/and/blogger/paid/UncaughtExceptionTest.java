package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.google.model.blogger.BlogPostEntry;
import and.blogger.paid.model.BlogPost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens that make themselves the process's handler of uncaught exceptions: a failed worker
 * thread is shown in a dialog, the main thread's failure goes on to the earlier handler, and a
 * closed screen gives the earlier handler back.
 */
@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionTest extends WithGoogle {

	@Test
	public void eachScreenShowsAWorkersFailurePassesTheMainThreadsOnAndLetsGoWhenClosed() throws Exception {
		Harness.signedIn(google, true);
		((BloggerDroidApplication) Harness.app()).setSelectedPublishedBlogPost(new BlogPost(new BlogPostEntry(), 0));
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler earlier = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				passedOn.add(ex);
			}
		};
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		try {
			for (Class<? extends Activity> type : Arrays.asList(BlogListActivity.class, BloggerAccountActivity.class,
					EditPublishedPostActivity.class, FutureBlogPostsListActivity.class, HistoryBlogPostsListActivity.class,
					PicasaAccountActivity.class, PreferencesActivity.class, PublishedPostsListActivity.class,
					TemplateActivity.class, YouTubeAccountActivity.class)) {
				Thread.setDefaultUncaughtExceptionHandler(earlier);
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
				Harness.finish();

				Thread worker = new Thread(new Runnable() {
					public void run() {
						throw new IllegalStateException("worker failed");
					}
				});
				worker.start();
				worker.join();
				ShadowLooper.idleMainLooper();
				assertEquals(type.getName(), "worker failed", shadowOf((AlertDialog) Harness.latestDialog()).getMessage().toString());

				RuntimeException mainFailure = new RuntimeException("main failed");
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), mainFailure);
				assertEquals(type.getName(), Arrays.asList(mainFailure), passedOn);
				passedOn.clear();

				screen.pause().stop().destroy();
				assertSame(type.getName(), earlier, Thread.getDefaultUncaughtExceptionHandler());

				// a later screen may hand this closed one back: it shows nothing and passes failures on
				Dialog shown = Harness.latestDialog();
				((Thread.UncaughtExceptionHandler) screen.get()).uncaughtException(worker, mainFailure);
				ShadowLooper.idleMainLooper();
				assertSame(type.getName(), shown, Harness.latestDialog());
				assertEquals(type.getName(), Arrays.asList(mainFailure), passedOn);
				passedOn.clear();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
