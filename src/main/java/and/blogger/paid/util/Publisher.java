/*
 * Publishes one blog post in the background, from a Bundle whose values the constructor reads.
 * run() loads the Blogger, Picasa and YouTube accounts and applies any passwords passed in. It
 * then uploads pictures to Picasa and videos to YouTube, keying each URL or id by the same integer
 * as its entry in the parsed media map. createBlogEntry uses those keys to put the URLs and ids
 * into the post text, then sends the post through BloggerUtil. Each outcome ends in a
 * notification: success, captcha required (tapping reopens the account screen with the post), or
 * other failure (the post is stored for retry).
 */
package and.blogger.paid.util;

import and.blogger.paid.ClearNotificationService;
import and.blogger.paid.Constants;
import and.blogger.paid.R;
import and.blogger.paid.db.BlogManager;
import and.blogger.paid.google.model.CaptchaRequiredException;
import and.blogger.paid.google.model.GoogleAuthenticationException;
import and.blogger.paid.model.Blog;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.model.GoogleAccount;
import and.blogger.paid.model.MediaType;
import and.blogger.paid.model.PicasaAccount;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.model.YouTubeAccount;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class Publisher implements Runnable {

	private final Context ctx;
	private final NotificationManager nm;
	private final SharedPreferences prefs;
	private final Blog blog;
	private final String title;
	private final String text;
	private final String mediaStr;
	private final String labels;

	/**
	 * This and the two password fields below stay null unless the Bundle carried them; when set,
	 * they go onto the loaded accounts before any upload.
	 */
	private String bloggerPwd;
	private String picasaPwd;
	private String youtubePwd;
	/**
	 * False unless the Bundle holds the key, so posts are published rather than drafted by
	 * default.
	 */
	private boolean draft;

	public Publisher(final Context ctx, final NotificationManager nm,
			final SharedPreferences prefs, final Bundle bundle) {
		this.ctx = ctx;
		this.nm = nm;
		this.prefs = prefs;

		final BlogManager bm = new BlogManager(this.ctx);
		// The Bundle holds the blog's id as a long; a missing key reads as 0.
		blog = bm.getBlog(bundle.getLong("blog"));
		title = bundle.getString(Constants.EXTRAS_KEY_TITLE);
		text = bundle.getString(Constants.EXTRAS_KEY_TEXT);
		mediaStr = bundle.getString(Constants.EXTRAS_KEY_PICTURES);
		labels = bundle.getString(Constants.EXTRAS_KEY_LABELS);

		if (bundle.containsKey(Constants.EXTRAS_KEY_BLOGGER_PWD)) {
			bloggerPwd = bundle.getString(Constants.EXTRAS_KEY_BLOGGER_PWD);
		}
		if (bundle.containsKey(Constants.EXTRAS_KEY_PICASA_PWD)) {
			picasaPwd = bundle.getString(Constants.EXTRAS_KEY_PICASA_PWD);
		}
		if (bundle.containsKey(Constants.EXTRAS_KEY_YOUTUBE_PWD)) {
			youtubePwd = bundle.getString(Constants.EXTRAS_KEY_YOUTUBE_PWD);
		}
		if (bundle.containsKey(Constants.EXTRAS_KEY_DRAFT)) {
			draft = bundle.getBoolean(Constants.EXTRAS_KEY_DRAFT);
		}

	}

	@Override
	public void run() {
		// retrieve google accounts
		final BloggerAccount acc = AppUtil.getBloggerAccount(ctx);
		if(bloggerPwd != null) {
			acc.setPassword(bloggerPwd);
		}
		
		GoogleAccount picasaAcc = AppUtil.getPicasaAccount(ctx);
		// Picasa may use its own PicasaAccount or reuse a BloggerAccount; a reused Blogger account
		// takes the Blogger password, and the YouTube block below does the same.
		if (picasaAcc instanceof PicasaAccount && picasaPwd != null) {
			((PicasaAccount) picasaAcc).setPassword(picasaPwd);
		} else if(picasaAcc instanceof BloggerAccount && bloggerPwd != null) {
			((BloggerAccount) picasaAcc).setPassword(bloggerPwd);
		}
		
		GoogleAccount youtubeAcc = AppUtil.getYouTubeAccount(ctx);
		if(youtubeAcc instanceof YouTubeAccount && youtubePwd != null) {
			((YouTubeAccount) youtubeAcc).setPassword(youtubePwd);
		} else if(youtubeAcc instanceof BloggerAccount && bloggerPwd != null) {
			((BloggerAccount) youtubeAcc).setPassword(bloggerPwd);
		}
		
		// parse and publish
		final Map<Integer, SelectedMedia> media = AppUtil
				.parseAdvMediaString(mediaStr);

		try {

			// upload pictures
			Map<Integer, SelectedMedia> splitedMedia = splitOnMediaType(media,
					MediaType.Picture);
			// Without media, splitOnMediaType gives null and uploadImages passes null on, so both
			// result maps may be null; createBlogEntry looks in them only for entries of the
			// matching type.
			Map<Integer, String> imageUrls = uploadImages(picasaAcc,
					splitedMedia);

			// upload videos
			splitedMedia = splitOnMediaType(media, MediaType.Video);
			Map<Integer, String> videoIds = uploadVideos(youtubeAcc,
					splitedMedia);

			createBlogEntry(media,
							imageUrls, 
							videoIds, 
							acc, 
							blog, 
							title,
							text, 
							AppUtil.createLabelsList(labels));

			if (prefs.getBoolean(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION, true)) {
				showNotification(ctx.getString(R.string.blog_entry_posted,
						title), false, false);
			}

		} catch (Throwable e) {
			// check well-formed error
			if (e.getMessage() != null
					&& e.getMessage().indexOf("not well-formed") != -1) {
				// A failure whose message contains "not well-formed" is reported like a posted
				// entry: the same success notification and no failed-post record.
				if (prefs.getBoolean(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION, true)) {
					showNotification(ctx.getString(R.string.blog_entry_posted,
							title), false, false);
				}
				return;
			}

			// check error
			boolean captcha = false;
			// The general message reads as problems, then " - ", then try_again, with the
			// exception message in parentheses.
			String msg = ctx.getText(R.string.problems) + " - "
					+ ctx.getText(R.string.try_again) + " (" + e.getMessage()
					+ ")";
			if (e instanceof CaptchaRequiredException) {
				msg = ctx.getText(R.string.captcha_required).toString();
				captcha = true;
			}
			showNotification(msg, true, captcha);
		} finally {
			// Runs on every outcome, including the early return above.
			System.gc();
		}
	}

	/**
	 * Returns null, not an empty map, for null or empty input; a non-empty input with no match
	 * gives an empty map, e.g. {0: Picture, 1: Video} with Picture gives {0: Picture}.
	 */
	private Map<Integer, SelectedMedia> splitOnMediaType(
			final Map<Integer, SelectedMedia> media, MediaType mediaType) {
		Map<Integer, SelectedMedia> pics = null;
		if (media != null && !media.isEmpty()) {
			pics = new HashMap<Integer, SelectedMedia>();

			for (final Entry<Integer, SelectedMedia> entry : media.entrySet()) {
				if (entry.getValue().getMediaType() == mediaType) {
					pics.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return pics;
	}

	private Map<Integer, String> uploadImages(final GoogleAccount acc,
			final Map<Integer, SelectedMedia> media) throws Exception {
		Map<Integer, String> urls = null;
		if (media != null && !media.isEmpty()) {
			urls = new HashMap<Integer, String>();

			for (final Entry<Integer, SelectedMedia> entry : media.entrySet()) {
				// Keys are kept so createBlogEntry can match each URL to its media entry; the
				// first failing upload throws and ends the whole publish.
				urls.put(entry.getKey(), uploadImage(acc, entry.getValue()));
			}
		}
		return urls;
	}

	private Map<Integer, String> uploadVideos(final GoogleAccount acc,
			final Map<Integer, SelectedMedia> media) throws Exception {
		Map<Integer, String> ids = null;
		if (media != null && !media.isEmpty()) {
			ids = new HashMap<Integer, String>();

			for (final Entry<Integer, SelectedMedia> entry : media.entrySet()) {
				ids.put(entry.getKey(), uploadVideo(acc, entry.getValue()));
			}
		}
		return ids;
	}

	private String uploadImage(final GoogleAccount acc,
			final SelectedMedia picture) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		Bitmap scaledImage = null;
		// The temporary name comes from the current milliseconds; the finally block deletes it
		// even when the file was never written.
		final String name = "tmp_" + System.currentTimeMillis() + ".jpg";

		try {
			int quality = prefs.getInt(
					Constants.PREFS_UPLOADED_IMG_QUALITY, Constants.DEFAULT_IMAGE_QUALITY);
			int scale = prefs.getInt(
					Constants.PREFS_UPLOADED_IMG_SIZE, Constants.DEFAULT_IMAGE_SIZE);

			// The original bytes are uploaded unchanged only with no downscaling (scale of 1 or
			// less) and quality 100 or more; otherwise the picture is decoded with scale as the
			// sample size, e.g. 2 halves each side, then re-encoded as JPEG.
			if (scale <= 1 && quality >= 100) {
				is = ctx.getContentResolver().openInputStream(
						picture.getUri());
			} else {
				scaledImage = ImageUtil.scaleImage(ctx,
						picture.getUri(), scale);

				if (picture.getRotation() > 0) {
					// rotateBitmap recycles its input unless it returns it, so the variable must
					// take the returned bitmap.
					scaledImage = ImageUtil.rotateBitmap(scaledImage,
							picture.getRotation());
				}

				fos = ctx.openFileOutput(name, Context.MODE_PRIVATE);
				scaledImage.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				// Freed as soon as the JPEG is written, before the upload; nulling keeps the
				// finally block from recycling it a second time.
				scaledImage.recycle();
				scaledImage = null;

				is = ctx.openFileInput(name);
			}

			// upload
			return PicasaUtil.uploadPicture(acc, is,
					getPictureName(picture.getUri()));
		} finally {
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (scaledImage != null) {
				scaledImage.recycle();
			}
			// On the direct-upload path no file exists, and deleteFile just returns false.
			ctx.deleteFile(name);
		}
	}

	private String uploadVideo(final GoogleAccount acc, final SelectedMedia video) throws Exception{
		InputStream is = null;
		try {
			is = ctx.getContentResolver().openInputStream(video.getUri());
			final Object[] vals = getVideoNameAndSize(video.getUri());
			// For non-content URIs both values are null and are passed on as such.
			return YouTubeUtil.uploadVideo(acc, is, (String)vals[0], (Integer)vals[1]);
		} finally {
			if (is != null) {
				is.close();
			}			
		}		
	}
	
	/**
	 * For content URIs, returns the display name (String) and size (Integer) of the first row.
	 * Other schemes give neither; the upload then goes without them.
	 */
	private Object[] getVideoNameAndSize(final Uri uri) {
		Object[] vals;
		if(uri.getScheme().equals("content")) {
			Cursor cursor = null;
			try {
				vals = new Object[2];
				cursor = ctx.getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				
				vals[0] = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
				vals[1] = cursor.getInt(cursor.getColumnIndexOrThrow("_size"));
			} finally {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			vals = new Object[2];
		}
		return vals;
	}
	
	private String getPictureName(final Uri uri) {
		String pictureName;
		if(uri.getScheme().equals("content")) {
			Cursor cursor = null;
			try {
				cursor = ctx.getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				pictureName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
			} finally {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}				
			}
		} else {
			// With a null name, uploadPicture receives null as the file name.
			pictureName = null;
		}		
		return pictureName;
	}	
	
	private void createBlogEntry(final Map<Integer, SelectedMedia> media,
			final Map<Integer, String> imageUrls,
			final Map<Integer, String> videoIds, final BloggerAccount acc,
			final Blog blog, String title, String text,
			final List<String> labels) throws IOException,
			GoogleAuthenticationException {
		// In advanced editor mode, placeholders in the text are replaced by key, e.g. <pic_2>
		// becomes media 2's URL and <thumb_2> its thumbnail URL. In the other mode, a template is
		// filled for each media entry and collected in buf, then placed ahead of the text.
		if (media != null && !media.isEmpty()) {
			final StringBuilder buf = new StringBuilder();

			for (Entry<Integer, SelectedMedia> mediaEntry : media.entrySet()) {
				if (mediaEntry.getValue().getMediaType() == MediaType.Picture) {
					final String url = imageUrls.get(mediaEntry.getKey());

					if (AppUtil.advancedEditorMode(ctx)) {
						text = text.replaceAll("<pic_"
								+ String.valueOf(mediaEntry.getKey()) + ">",
								url);
						text = text.replaceAll("<thumb_"
								+ String.valueOf(mediaEntry.getKey()) + ">",
								createThumbnailUrl(url));
					} else {
						String tmpl = prefs.getString(
								Constants.INTENT_ACTION_TEMPL_ADV_PICS,
								Constants.TEMPLATE_DEFAULT_ADV_PICTURE);
						tmpl = tmpl.replaceAll("<pic_>", url);
						tmpl = tmpl.replaceAll("<thumb_>",
								createThumbnailUrl(url));

						buf.append(tmpl);
					}
				} else {
					String vid;
					if(mediaEntry.getValue().getMediaType() == MediaType.Video) {
						vid = videoIds.get(mediaEntry.getKey());
					} else {
						// Any media type other than Picture or Video takes its id from the first
						// path segment of its URI, since nothing was uploaded for it.
						vid = mediaEntry.getValue().getUri().getPathSegments().get(0);
					}
					
					if (AppUtil.advancedEditorMode(ctx)) {
						text = text.replaceAll("<video_"
								+ String.valueOf(mediaEntry.getKey()) + ">",
								vid);						
					} else {
						String tmpl = prefs.getString(
								Constants.INTENT_ACTION_TEMPL_ADV_VIDEO,
								Constants.TEMPLATE_DEFAULT_ADV_VIDEO);
						tmpl = tmpl.replaceAll("<video_>", vid);
						buf.append(tmpl);
					}
				}
			}

			// In advanced mode buf stays empty, so this leaves the text as it was.
			text = buf.append(text).toString();
		}

		if(prefs.getBoolean(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR, true)) {
			// Each newline becomes " <br/> ", e.g. "a\nb" becomes "a <br/> b".
			text = text.replaceAll("\\n", " <br/> ");
		}

		// create the blog entry
		BloggerUtil
				.publishBlogPost(
						acc,
						title,
						prefs.getBoolean(
								Constants.PREFS_EDITOR_CAPITALIZE_SENTENCES, false) ? AppUtil
								.capitalizeSentences(text)
								: text, labels, blog.getBlogId(), draft);
	}

	/**
	 * Puts an "/s<size>" segment before the last path part, e.g. ".../abc/photo.jpg" with size
	 * "400" becomes ".../abc/s400/photo.jpg".
	 */
	private String createThumbnailUrl(final String imageUrl) {
		final int idx = imageUrl.lastIndexOf("/");
		String tmp = imageUrl.substring(0, idx);
		tmp += "/s" + prefs.getString(Constants.PREFS_BLOG_IMG_SIZE, Constants.DEFAULT_BLOG_IMAGE_SIZE);
		return tmp + imageUrl.substring(idx);
	}

	private void showNotification(String msg, boolean exception,
			boolean captcha) {
		Notification notification;
		PendingIntent contentIntent;

		if (captcha) {
			notification = new Notification(R.drawable.error_notification_icon,
					ctx.getText(R.string.app_name), System.currentTimeMillis());

			final Intent intent = new Intent(Constants.ACTION_ACCOUNT);
			final Bundle bundle = new Bundle();
			bundle.putSerializable("blog", blog);
			bundle.putString(Constants.EXTRAS_KEY_TITLE, title);
			bundle.putString(Constants.EXTRAS_KEY_TEXT, text);
			bundle.putString(Constants.EXTRAS_KEY_PICTURES, mediaStr);
			bundle.putString(Constants.EXTRAS_KEY_LABELS, labels);
			intent.putExtras(bundle);

			// A request code of its own keeps this post's data from an earlier captcha notification's.
			contentIntent = PendingIntent.getActivity(ctx, new Random().nextInt(), intent, 0);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else if (exception) {
			notification = new Notification(R.drawable.error_notification_icon,
					ctx.getText(R.string.app_name), System.currentTimeMillis());

			// insert failed blog post into the database
			AppUtil.insertFailedBlogPost(ctx, title, text, mediaStr, labels);

			// create intent
			final Intent intent = new Intent(Constants.ACTION_RETRY_ADV);
			contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			notification = new Notification(R.drawable.notification_icon,
					ctx.getText(R.string.app_name), System.currentTimeMillis());

			final Intent intent = new Intent(ctx,
					ClearNotificationService.class);
			// Tapping the success notification starts ClearNotificationService.
			contentIntent = PendingIntent.getService(ctx, 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		notification.setLatestEventInfo(ctx, ctx.getText(R.string.app_name),
				msg, contentIntent);

		if (captcha || exception) {
			// Error notifications get a random id below 500000, so they rarely replace each other,
			// while every success reuses one fixed id and replaces the previous one.
			nm.notify(new Random().nextInt(500000), notification);
		} else {
			nm.notify(Constants.NOTIFICATION_ID, notification);
		}
	}

}
