/*
 * Shared constants: keys for intent extras and saved preferences, default settings, intent action
 * names, a logging tag, notification ids, camera result codes, and the HTML templates that posts
 * are built from. Templates mark the spots to fill with names in angle brackets, such as <text>,
 * and the advanced templates use names ending in an underscore.
 */
package and.blogger.paid;

public final class Constants {

	public final static int DEFAULT_IMAGE_SIZE = 2;
	
	// blog post send modes
	public final static String EXTRAS_KEY_TEXT = "text"; // text only
	public final static String EXTRAS_KEY_DRAFT = "draft"; // save as a draft post
	public final static String EXTRAS_KEY_PICTURE = "picture"; // send picture 
	public final static String EXTRAS_KEY_ADV_EDITOR = "advEditor";
	public final static String EXTRAS_KEY_PICTURES = "pictures";
	public final static String EXTRAS_KEY_VIEW_URL = "viewUrl"; // created blog post URL
	public final static String EXTRAS_KEY_BLOGGER_PWD = "blogger_pwd"; // need Blogger password, so get it from user
	public final static String EXTRAS_KEY_PICASA_PWD = "picasa_pwd"; // need Picasa password, so get it from user
	public final static String EXTRAS_KEY_TITLE = "title";
	public final static String EXTRAS_KEY_YOUTUBE_PWD = "youtube_pwd"; // need YouTube password, so get it from user	
	public final static String EXTRAS_KEY_LABELS = "labels"; // Labels (comma delimited)
	public final static String EXTRA_KEY_USER_ACTION = "userAction";
	
	public final static String DEFAULT_BLOG_EDITOR = "simple";
	public final static String DEFAULT_BLOG_IMAGE_SIZE = "400";
	
	public final static int DEFAULT_IMAGE_QUALITY = 70;
	public final static String DEFAULT_YOUTUBE_SHARE_AS = "1";
	
	/**
	 * Drawable resource ids double as notification ids, so the error notification and the normal
	 * one get different ids and do not replace each other.
	 */
	public static final int NOTIFICATION_ERROR_ID = R.drawable.error_notification_icon; 
	public static final int NOTIFICATION_ID = R.drawable.notification_icon;	
	
	/**
	 * Preference keys: values are saved under these exact strings, so renaming one leaves any
	 * value already stored under the old key unread.
	 */
	public final static String PREFS_NAME = "PICCER";
	public final static String PREFS_DEFAULT_BLOG = "DEFAULT_BLOG";
	public final static String PREFS_BLOG_EDITOR = "BLOG_EDITOR";
	public final static String PREFS_EDITOR_ADV_MODE = "EDITOR_ADV_MODE"; // quick or advanced editor
	public final static String PREFS_BLOG_IMG_SIZE = "BLOG_IMG_SIZE";
	public final static String PREFS_UPLOADED_IMG_QUALITY = "UPLOADED_IMG_QUALITY";
	public final static String PREFS_UPLOADED_IMG_SIZE = "UPLOADED_IMG_SIZE";
	public final static String PREFS_PICASA_ACC_USE_BLOGGER_ACC = "PICASA_ACC_USE_BLOGGER_ACC";
	public final static String PREFS_UNIQUE_INT = "UNIQUE_INT";
	// set if the info about video publishing should no longer be shown
	public final static String PREFS_DONT_SHOW_VIDEO_INFO_MSG = "DONT_SHOW_VIDEO_INFO_MSG";
	public final static String PREFS_YOUTUBE_SHARE_AS = "YOUTUBE_SHARE_AS";
	public final static String PREFS_YOUTUBE_ACC_USE_BLOGGER_ACC = "YOUTUBE_ACC_USE_BLOGGER_ACC";
	public final static String PREFS_EDITOR_CAPITALIZE_TITLE = "EDITOR_CAPITALIZE_TITLE";
	public final static String PREFS_EDITOR_CAPITALIZE_SENTENCES = "EDITOR_CAPITALIZE_SENTENCES";
	public final static String PREFS_EDITOR_REPLACE_NL_WITH_BR = "EDITOR_REPLACE_NL_WITH_BR";
	public final static String PREFS_SHOW_SUCCESS_NOTIFICATION = "SHOW_SUCCESS_NOTIFICATION";
	
	public final static String TAG = "Blogger-droid (Ad-free)"; // for Logging
	
	public final static String ACTION_ACCOUNT = "and.blogger.ACCOUNT";	
	public final static String ACTION_RETRY = "and.blogger.RETRY";
	public final static String ACTION_RETRY_ADV = "and.blogger.RETRY_ADV";
	
	/**
	 * Format string with two %s slots, the link target and then its text: format(LINK, url, title)
	 * gives <a href='url'>title</a>.
	 */
	public final static String LINK = "<a href='%s'>%s</a>";	

	public static final String INTENT_ACTION_TEMPL_TEXT = "and.blogger.TEMPL_TEXT";	
	public static final String INTENT_ACTION_TEMPL_ADV_PICS = "and.blogger.TEMPL_ADV_PICS";
	public static final String INTENT_ACTION_TEMPL_ADV_VIDEO = "and.blogger.TEMPL_ADV_VIDEO";
	public static final String INTENT_ACTION_TEMPL_PIC = "and.blogger.TEMPL_PIC";

	/**
	 * The simple picture template links the thumbnail at <thumb> to the full picture at <pic> and
	 * puts the post text in a paragraph after it.
	 */
	public final static String TEMPLATE_DEFAULT_WITH_PIC = "<a href='<pic>'><img src='<thumb>' /></a><p><text></p>";	
	public static final String TEMPLATE_DEFAULT_ADV_PICTURE = "<p><a href='<pic_>'><img src='<thumb_>' /></a></p>";
	/**
	 * The <video_> name appears twice, once in the param and once in the embed, so every
	 * occurrence must be filled in, not just the first.
	 */
	public static final String TEMPLATE_DEFAULT_ADV_VIDEO = "<p><object width='425' height='355'><param name='movie' value='http://www.youtube.com/v/<video_>&rel=1'></param><param name='wmode' value='transparent'></param><embed src='http://www.youtube.com/v/<video_>&rel=1' type='application/x-shockwave-flash' wmode='transparent' width='425' height='355'></embed></object></p>";
	public static final String TEMPLATE_DEFAULT_WITH_TEXT = "<p><text></p>";
	/**
	 * Placeholder names of the advanced templates without their angle brackets: thumb_ matches
	 * <thumb_>, pic_ matches <pic_>, and video_ matches <video_>.
	 */
	public static final String TEMPLATE_ADV_THUMB_KEYWORD = "thumb_";
	public static final String TEMPLATE_ADV_PIC_KEYWORD = "pic_";	
	public static final String TEMPLATE_ADV_VIDEO_KEYWORD = "video_";

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static final String CAMERA_PHOTO_URI = "CAMERA_PHOTO_URI";
	/**
	 * Result codes: 1 for a taken photo, and negative values for cancel and failure, so neither
	 * can be mistaken for success.
	 */
	public static final int CAMERA_PHOTO_TAKEN = 1;
	public static final int CAMERA_CANCELLED = -100;
	public static final int CAMERA_FAILED_TO_TAKE_PHOTO = -101;	
 
}
