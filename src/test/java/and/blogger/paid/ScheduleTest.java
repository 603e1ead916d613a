package and.blogger.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.db.BlogPostFutureManager;
import and.blogger.paid.util.AppUtil;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.GoogleServices;

/**
 * Scheduling: the publish settings dialog schedules posts, the alarm publishes them, and the
 * list of scheduled publications.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends WithGoogle {

	/** Writes a post and answers the publish settings dialog of Continue. */
	private static void schedule(String title, String dateTime, boolean draft) {
		AdvancedEditorActivity editor = Harness.open(title, "text of " + title, "").get();
		editor.findViewById(R.id.btnPostBlogEntryContinue).performClick();
		View settings = shadowOf((AlertDialog) Harness.latestDialog()).getView();
		((EditText) settings.findViewById(R.id.dateTimeText)).setText(dateTime);
		((CheckBox) settings.findViewById(R.id.cbPublAsDraft)).setChecked(draft);
		Harness.click(DialogInterface.BUTTON_POSITIVE);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Harness.app().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void scheduledPostsArePublishedWhenTheirAlarmFires() throws Exception {
		GoogleServices.Blog blog = Harness.signedIn(google, true);
		SimpleDateFormat format = new SimpleDateFormat(Harness.app().getString(R.string.date_time_format));
		Date tomorrow = format.parse(format.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)));

		schedule("now", "", true);
		schedule("later", format.format(tomorrow), false);
		assertEquals(2, AppUtil.getScheduledPublications(Harness.app()).size());

		Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		new PublishBroadcastReceiver().onReceive(Harness.app(), alarm);
		for (int i = 0; i < 100 && blog.posts.isEmpty(); i++) {
			Thread.sleep(100);
		}

		assertEquals("now", blog.posts.get(0).title);
		assertTrue(blog.posts.get(0).draft);
		assertEquals("later", AppUtil.getScheduledPublications(Harness.app()).get(0).getTitle());
		assertEquals(tomorrow.getTime(), alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void aPastDateShowsTheErrorAndStoresNothing() throws Exception {
		Harness.signedIn(google, true);
		schedule("old", "2001-01-01 10:00", false);

		assertEquals("Publish date must be in the future",
				shadowOf((AlertDialog) Harness.latestDialog()).getMessage().toString());
		assertTrue(AppUtil.getScheduledPublications(Harness.app()).isEmpty());
	}

	@Test
	public void scheduledListShowsDatesAndDeletesOneOrAll() throws Exception {
		BlogPostFutureManager future = new BlogPostFutureManager(Harness.app());
		for (String title : new String[] { "a", "b", "c", "d" }) {
			future.add(title, "x", null, "", false, 1000000000000L, 1, null, null, null);
		}
		future.close();
		FutureBlogPostsListActivity screen = Robolectric.setupActivity(FutureBlogPostsListActivity.class);
		ListView list = screen.getListView();

		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.history_created)).getText().toString().startsWith("Scheduled for "));
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals(3, list.getAdapter().getCount());

		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(((AlertDialog) Harness.latestDialog()).getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, screen.getListView().getAdapter().getCount());

		shadowOf(screen).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(0, screen.getListView().getAdapter().getCount());
		assertTrue(AppUtil.getScheduledPublications(screen).isEmpty());
	}
}
