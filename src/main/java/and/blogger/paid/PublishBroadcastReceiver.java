/*
 * Publishes scheduled blog posts when an alarm fires and arms the alarm for the next one. Each
 * broadcast loads the stored future posts and looks only at the first. If that post is due, it is
 * deleted, its fields are packed into a Bundle, a Publisher thread is started, and an alarm is set
 * for the second post. Otherwise an alarm is set for the first post's own time. A single alarm is
 * kept pending, because every call to schedule builds the same PendingIntent.
 */
package and.blogger.paid;

import and.blogger.paid.db.BlogPostFutureManager;
import and.blogger.paid.model.FutureBlogPost;
import and.blogger.paid.util.Publisher;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class PublishBroadcastReceiver extends BroadcastReceiver {

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
    	// Left null until the constructor succeeds, so the finally block closes only a manager
    	// that was actually opened.
    	BlogPostFutureManager bppm = null;
		try {
    		bppm = new BlogPostFutureManager(ctx);
    		
    		List<FutureBlogPost> l = bppm.getAll();
			
			// With no stored posts nothing is published and no new alarm is set, so the chain of
			// alarms ends.
			if (!l.isEmpty()) {
				FutureBlogPost bp = l.get(0);
				// Due when the stored time is at or before now, so an alarm that fires a little
				// late still publishes; both sides are wall-clock milliseconds.
				if (bp.getTimestamp() <= System.currentTimeMillis() ) {
					// time has passed -> delete this post
					bppm.delete(bp.getId());

					// A password is added only when it is non-empty, so Publisher finds no key at
					// all rather than an empty string.
					Bundle bnd = new Bundle();
					if (bp.getBloggerPwd() != null
							&& bp.getBloggerPwd().length() > 0) {
						bnd.putString(Constants.EXTRAS_KEY_BLOGGER_PWD, bp.getBloggerPwd());
					}
					if (bp.getPicasaPwd() != null
							&& bp.getPicasaPwd().length() > 0) {
						bnd.putString(Constants.EXTRAS_KEY_PICASA_PWD, bp.getPicasaPwd());
					}
					if (bp.getYouTubePwd() != null
							&& bp.getYouTubePwd().length() > 0) {
						bnd.putString(Constants.EXTRAS_KEY_YOUTUBE_PWD, bp.getYouTubePwd());
					}
					bnd.putLong("blog", bp.getBlogId());
					bnd.putString(Constants.EXTRAS_KEY_TITLE, bp.getTitle());
					bnd.putString(Constants.EXTRAS_KEY_TEXT, bp.getText());
					bnd.putString(Constants.EXTRAS_KEY_LABELS, bp.getLabels());
					bnd.putString(Constants.EXTRAS_KEY_PICTURES, bp.getMedia());
					bnd.putBoolean(Constants.EXTRAS_KEY_DRAFT, bp.isDraft());

					// start the publish task in a new Thread
					Thread t = new Thread(new Publisher(ctx,
							(NotificationManager) ctx
									.getSystemService(Context.NOTIFICATION_SERVICE),
							ctx.getSharedPreferences(
									Constants.PREFS_NAME, Context.MODE_PRIVATE),
							bnd));
					// onReceive does not wait for publishing to finish: it goes on to schedule the
					// next post and close the manager straight away.
					t.start();
					
					
					
					// schedule next post
					if (l.size() > 1) {
						// The second element becomes the next alarm, and it carries the extras of
						// the post just published; with only one post stored, no alarm is left
						// pending.
						bp = l.get(1);
						schedule(ctx, bp, bnd);
					}
					
				} else {
					// seems still to be in the future
					// -> schedule post
					schedule(ctx, bp, new Bundle());
				}
			}

    	} catch (Exception e) {
			// show exception
			Log.e(Constants.TAG, "exception in PublishBroadcastReceiver", e);
		} finally {
			// Runs on success and after a caught exception alike, so the manager is closed on both
			// paths.
			if (bppm != null) {
				bppm.close();
			}
		}

    }

	private void schedule(Context ctx, FutureBlogPost bp, Bundle bnd) {
		// schedule post
		Intent i = new Intent(ctx, PublishBroadcastReceiver.class);
		i.putExtras(bnd);
		// The request code is 0 and the intent always targets this receiver, so each call returns
		// the same PendingIntent with its extras replaced, and setting it again replaces the alarm
		// already pending.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time, the same clock as the System.currentTimeMillis check
		// above, and wakes the device when the time comes.
		am.set(AlarmManager.RTC_WAKEUP, bp.getTimestamp(), sender);
	}
    
}
