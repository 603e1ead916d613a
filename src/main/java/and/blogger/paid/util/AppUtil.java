/*
 * Collects the static helpers the app's screens call for saved settings and stored data. Settings
 * live in one private SharedPreferences file named by Constants.PREFS_NAME. They are read with
 * defaults and written with commit. Stored records go through the db managers, each opened for one
 * call and closed in a finally block, so a failing query still releases it. Account lookups chain:
 * the Picasa and YouTube getters fall back to getBloggerAccount unless a preference says
 * otherwise, and the need*Password checks build on those getters. The advanced-editor helpers
 * share one text format for attached media, and buildAdvPicHtml numbers the media templates per
 * item.
 */
package and.blogger.paid.util;

import and.blogger.paid.Constants;
import and.blogger.paid.R;
import and.blogger.paid.db.AdvancedDraftsManager;
import and.blogger.paid.db.BlogManager;
import and.blogger.paid.db.BlogPostFutureManager;
import and.blogger.paid.db.BlogPostHistoryManager;
import and.blogger.paid.db.BloggerAccountManager;
import and.blogger.paid.db.FailedBlogPostManager;
import and.blogger.paid.db.NewBlogPostManager;
import and.blogger.paid.db.PicasaAccountManager;
import and.blogger.paid.db.YouTubeAccountManager;
import and.blogger.paid.model.AbstractNewBlogPost;
import and.blogger.paid.model.AdvancedDraft;
import and.blogger.paid.model.Blog;
import and.blogger.paid.model.BloggerAccount;
import and.blogger.paid.model.FailedBlogPost;
import and.blogger.paid.model.FutureBlogPost;
import and.blogger.paid.model.GoogleAccount;
import and.blogger.paid.model.HistoryBlogPost;
import and.blogger.paid.model.MediaType;
import and.blogger.paid.model.NewAdvancedBlogPost;
import and.blogger.paid.model.NewBlogPost;
import and.blogger.paid.model.PicasaAccount;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.model.YouTubeAccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class AppUtil {

  private AppUtil() {
  }

  /**
   * Caches the version name for the rest of the process once getVersion fills it. An empty string
   * is cached too, so a failed lookup is not retried.
   */
  private static String version = null;

  /**
   * Verify whether InputStream for a given Android URI can be resolved correctly.
   * 
   * @param ctx Android Context.
   * @param m The SelectedMedia object to create the InputStream for.
   * @return True if the InputStream can be resolved, otherwise false.
   */
  public static boolean verifyMedia(final Context ctx, final SelectedMedia m) {
    // Starts true, so media types other than Picture and Video pass without any check.
    boolean result = true;
    if ((MediaType.Picture == m.getMediaType()) || (MediaType.Video == m.getMediaType())) {
      InputStream in = null;
      // Opening the stream is the whole test. Only a FileNotFoundException counts as failure, the
      // stream is never read, and the finally block closes it whenever it was opened.
      try {
        in = ctx.getContentResolver().openInputStream(m.getUri());
      } catch (final FileNotFoundException fnfe) {
        result = false;
      } finally {
        if (in != null) {
          try {
            // A failure while closing is ignored, because the URI has already resolved by then.
            in.close();
          } catch (final IOException ioe) {
          }
        }
      }
    }
    return result;
  }

  /**
   * Return a unique integer.
   * 
   * @param ctx The application context.
   * @return A unique int.
   */
  public static synchronized int getUniqueInt(final Context ctx) {
    // Being synchronized on the class makes the read, increment and write one step for callers in
    // this process, so two threads cannot get the same value.
    final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    // With nothing stored, the first call returns 1 and stores 2, and the next call returns 2 and
    // stores 3.
    final int val = prefs.getInt(Constants.PREFS_UNIQUE_INT, 1);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(Constants.PREFS_UNIQUE_INT, val + 1);
    // commit writes synchronously, so the incremented value is saved before the number is handed
    // out.
    editor.commit();
    return val;
  }

  /** Set the default Blogger blog. */
  public static void setDefaultBlog(final Context ctx, final Blog blog) {
    final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();
    // The blog is remembered by its database id, which getSelectedBlog reads back.
    editor.putLong(Constants.PREFS_DEFAULT_BLOG, blog.getId());
    editor.commit();

    // Toast.makeText needs a thread with a Looper, so this method must run on such a thread,
    // normally the UI thread.
    Toast.makeText(ctx, ctx.getString(R.string.set_as_default_blog, blog.getBlogName()),
        Toast.LENGTH_SHORT).show();
  }

  /** Obtain user's Blogger account credentials. */
  public static BloggerAccount getBloggerAccount(final Context ctx) {
    final BloggerAccountManager accManager = new BloggerAccountManager(ctx);
    try {
      // The manager is closed in the finally block even when getAccount throws.
      return accManager.getAccount();
    } finally {
      accManager.close();
    }
  }

  /** Determine whether user must enter a Blogger account password. */
  public static boolean needBloggerPassword(final Context ctx) {
    final BloggerAccount acc = AppUtil.getBloggerAccount(ctx);
    // The account is dereferenced directly, so a stored Blogger account must exist. A null or
    // empty password means one must be asked for.
    return ((acc.getPassword() == null) || (acc.getPassword().length() == 0));
  }

  /** Determine whether user must enter a Picasa account password. */
  public static boolean needPicasaPassword(final Context ctx) {
    final GoogleAccount acc = AppUtil.getPicasaAccount(ctx);
    // False whenever the account from getPicasaAccount is not a PicasaAccount, including a null
    // result. Otherwise a null or empty password means one is needed.
    return (acc instanceof PicasaAccount)
        && ((acc.getPassword() == null) || (acc.getPassword().length() == 0));
  }

  /** Determine whether user must enter a YouTube account password. */
  public static boolean needYouTubePassword(final Context ctx) {
    final GoogleAccount acc = AppUtil.getYouTubeAccount(ctx);
    // Same rule as needPicasaPassword: false unless getYouTubeAccount yields a YouTubeAccount,
    // then true for a null or empty password.
    return (acc instanceof YouTubeAccount)
        && ((acc.getPassword() == null) || (acc.getPassword().length() == 0));
  }

  /** Obtain user's Picasa account credentials. */
  public static GoogleAccount getPicasaAccount(final Context ctx) {

    GoogleAccount picasaAccount;

    final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

    // The flag defaults to true, so the Blogger credentials are reused for Picasa until the user
    // turns this off.
    final boolean useBloggerAccount = prefs.getBoolean(Constants.PREFS_PICASA_ACC_USE_BLOGGER_ACC, true);
    if (useBloggerAccount) {
      picasaAccount = AppUtil.getBloggerAccount(ctx);
    } else {
      final PicasaAccountManager accManager = new PicasaAccountManager(ctx);

      try {
        picasaAccount = accManager.getAccount();
      } finally {
        accManager.close();
      }
    }
    return picasaAccount;
  }

  /** Obtain user's YouTube account credentials. */
  public static GoogleAccount getYouTubeAccount(final Context ctx) {

    GoogleAccount ytAccount;

    final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

    // Same rule as getPicasaAccount, with its own flag that also defaults to reusing the Blogger
    // account.
    final boolean useBloggerAccount = prefs.getBoolean(Constants.PREFS_YOUTUBE_ACC_USE_BLOGGER_ACC, true);
    if (useBloggerAccount) {
      ytAccount = AppUtil.getBloggerAccount(ctx);
    } else {
      final YouTubeAccountManager accManager = new YouTubeAccountManager(ctx);

      try {
        ytAccount = accManager.getAccount();
      } finally {
        accManager.close();
      }
    }
    return ytAccount;
  }

  /** Get user's default Blogger blog. */
  public static Blog getSelectedBlog(final Context ctx) {
    final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    // The id is 0 when no default was ever set or after BloggerUtil.getAvailableBlogs removed it.
    // What getBlog does with that id is left to BlogManager.
    final long id = prefs.getLong(Constants.PREFS_DEFAULT_BLOG, 0);
    final BlogManager man = new BlogManager(ctx);
    try {
      return man.getBlog(id);
    } finally {
      man.close();
    }
  }

  /** Return template for uploaded pictures in advanced editor. */
  public static String getAdvBlogEntryPicTemplate(final Context ctx) {
    // Placeholders <pic_> and <thumb_> are numbered per picture by buildAdvPicHtml, which reads
    // the same default.
    return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(
        Constants.INTENT_ACTION_TEMPL_ADV_PICS,
        Constants.TEMPLATE_DEFAULT_ADV_PICTURE);
  }

  /** Return template for uploaded videos in advanced editor. */
  public static String getAdvBlogEntryVideoTemplate(final Context ctx) {
    // Placeholder <video_> is numbered per video by buildAdvPicHtml, which reads the same default.
    return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(
        Constants.INTENT_ACTION_TEMPL_ADV_VIDEO,
        Constants.TEMPLATE_DEFAULT_ADV_VIDEO);
  }

  /** Save template for uploaded pictures in advanced editor. */
  public static void setAdvBlogEntryPicTemplate(final Context ctx, final String value) {
    final SharedPreferences.Editor editor = ctx.getSharedPreferences(Constants.PREFS_NAME,
        Context.MODE_PRIVATE).edit();
    // The INTENT_ACTION_TEMPL_* constants serve as preference keys here. The getters and
    // buildAdvPicHtml must read the same keys to see the saved value.
    editor.putString(Constants.INTENT_ACTION_TEMPL_ADV_PICS, value);
    editor.commit();
  }

  /** Save template for uploaded videos in advanced editor. */
  public static void setAdvBlogEntryVideoTemplate(final Context ctx, final String value) {
    final SharedPreferences.Editor editor = ctx.getSharedPreferences(Constants.PREFS_NAME,
        Context.MODE_PRIVATE).edit();
    editor.putString(Constants.INTENT_ACTION_TEMPL_ADV_VIDEO, value);
    editor.commit();
  }

  /** Get template with pictures for blog posts created in simple editor. */
  public static String getBlogEntryTemplateWithPicture(final Context ctx) {
    // Falls back to TEMPLATE_DEFAULT_WITH_PIC until a custom template has been saved under this
    // key.
    return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(
        Constants.INTENT_ACTION_TEMPL_PIC,
        Constants.TEMPLATE_DEFAULT_WITH_PIC);
  }

  /** Get template for posts with text only in simple editor. */
  public static String getBlogEntryTemplateWithJustText(final Context ctx) {
    // Falls back to TEMPLATE_DEFAULT_WITH_TEXT until setBlogEntryTemplateWithJustText has stored a
    // value.
    return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(
        Constants.INTENT_ACTION_TEMPL_TEXT, Constants.TEMPLATE_DEFAULT_WITH_TEXT);
  }

  /** Save template with pictures for blog posts created in simple editor. */
  public static void setBlogEntryTemplateWithPicture(final Context ctx, final String value) {
    final SharedPreferences.Editor editor = ctx.getSharedPreferences(Constants.PREFS_NAME,
        Context.MODE_PRIVATE).edit();
    editor.putString(Constants.INTENT_ACTION_TEMPL_PIC, value);
    editor.commit();
  }

  /** Save template for posts with text only in simple editor. */
  public static void setBlogEntryTemplateWithJustText(final Context ctx, final String value) {
    final SharedPreferences.Editor editor = ctx.getSharedPreferences(Constants.PREFS_NAME,
        Context.MODE_PRIVATE).edit();
    editor.putString(Constants.INTENT_ACTION_TEMPL_TEXT, value);
    editor.commit();
  }

  /** Retrieve application version. */
  public static String getVersion(final Context ctx) {
    if (version == null) {
      try {
        // Only versionName is used from the returned package info.
        version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).versionName;
      } catch (final PackageManager.NameNotFoundException nnfe) {
        version = "";
      }
    }
    return version;
  }

  /** Retrieve all advanced editor drafts. */
  public static List<AdvancedDraft> getAllAdvancedDrafts(final Context ctx) {
    final AdvancedDraftsManager dm = new AdvancedDraftsManager(ctx);
    try {
      return dm.getDrafts();
    } finally {
      dm.close();
    }
  }

  /** Parse comma-delimited String of labels. */
  public static List<String> createLabelsList(final String labels) {
    // Always returns a list, which is empty for null or blank input.
    final List<String> lbls = new ArrayList<String>();
    if ((labels != null) && (labels.trim().length() > 0)) {
      // Example: " a, ,b ," splits into " a", " ", "b " and yields ["a", "b"]. Blank pieces are
      // dropped and the rest are trimmed, but duplicates are kept.
      final String[] labelsArray = labels.split(",");
      for (final String lbl : labelsArray) {
        if (lbl.trim().length() > 0) {
          lbls.add(lbl.trim());
        }
      }
    }
    return lbls;
  }

  /** Capitalize sentences in text. */
  public static String capitalizeSentences(final String text) {
    final StringBuilder buf = new StringBuilder();
    // Scanner splits on whitespace, so runs of spaces, tabs and newlines collapse into single
    // spaces. The result always ends with one trailing space.
    final Scanner scanner = new Scanner(text);

    // Starts true so the first word is capitalized.
    boolean cap = true;
    while (scanner.hasNext()) {
      boolean ignoreString = false;
      String string = scanner.next();
      if (cap) {
        // Scanner.next never returns an empty token, so charAt(0) is always in range.
        final char c = string.charAt(0);
        if (Character.isLetterOrDigit(c)) {
          // c is a letter or digit, so as a regex it matches itself, and its first match is at
          // index 0.
          string = string.replaceFirst(String.valueOf(c), String.valueOf(Character
              .toUpperCase(c)));
        } else {
          // A word starting with punctuation is left unchanged and does not update cap, so the
          // capital passes to the next word: "ok. (see) this" becomes "Ok. (see) This ".
          ignoreString = true;
        }
      }
      if (!ignoreString) {
        // Only a trailing period ends a sentence. A word ending in "?" or "!" leaves the next word
        // unchanged.
        cap = string.endsWith(".");
      }
      buf.append(string).append(' ');
    }
    return buf.toString();
  }

  /** Parse advanced mode media String into map containing image Uris. */
  public static Map<Integer, SelectedMedia> parseAdvMediaString(final String mediaStr) {

    // Returns null, not an empty map, when the string is null or blank.
    Map<Integer, SelectedMedia> media = null;

    if ((mediaStr != null) && (mediaStr.trim().length() > 0)) {
      media = new HashMap<Integer, SelectedMedia>();
      // Entries are separated by "|", and each is "id,uri" or "id,uri,rotation". For example,
      // "3,<uri>,90|4,<uri>" gives id 3 with rotation 90 and id 4 with rotation 0.
      final String[] keyVals = mediaStr.split("\\|");

      for (final String s : keyVals) {
        final String[] split = s.split("\\,");
        // A non-numeric id or rotation throws NumberFormatException. An entry without a comma
        // throws ArrayIndexOutOfBoundsException.
        final int id = Integer.parseInt(split[0]);
        final Uri uri = Uri.parse(split[1]);
        final SelectedMedia selectedMedia = new SelectedMedia(id, uri, (split.length == 3) ? Integer
            .parseInt(split[2]) : 0);
        // If an id appears twice, the later entry replaces the earlier one.
        media.put(id, selectedMedia);
      }
    }
    return media;
  }

  /** Map of referenced images to String. */
  public static String parseAdvMediaToString(final Map<Integer, SelectedMedia> media) {

    // A null or empty map yields null, matching what parseAdvMediaString returns for blank input.
    String result = null;

    StringBuilder buf = null;
    if ((media != null) && !media.isEmpty()) {
      buf = new StringBuilder();
      boolean first = true;
      for (final Map.Entry<Integer, SelectedMedia> entry : media.entrySet()) {
        if (!first) {
          buf.append("|");
        }
        // Every entry is written with all three fields, so parseAdvMediaString reads the rotation
        // back. The order of entries follows the map's iteration order.
        buf.append(entry.getKey()).append(",").append(entry.getValue().getUri().toString())
            .append(",").append(entry.getValue().getRotation());
        first = false;
      }
    }
    if (buf != null) {
      result = buf.toString();
    }
    return result;
  }

  /**
   * Create HTML for advanced picture entry based on template in Settings.
   * 
   * @param ctx Application context.
   * @param id The picture id to use in the HTML.
   * @param mediaType The type of media.
   * @return HTML String to embed picture.
   */
  public static String buildAdvPicHtml(final Context ctx, final int id, final MediaType mediaType) {

    // Any media type other than Picture, Video or YouTubeClip yields an empty string.
    String html = "";

    if (mediaType == MediaType.Picture) {
      html = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(
          Constants.INTENT_ACTION_TEMPL_ADV_PICS,
          Constants.TEMPLATE_DEFAULT_ADV_PICTURE);
      // replaceAll treats the keyword as a regex and appends the id to every occurrence. With id
      // 3, each keyword K in the template becomes K3.
      html = html.replaceAll(Constants.TEMPLATE_ADV_PIC_KEYWORD, Constants.TEMPLATE_ADV_PIC_KEYWORD + id);
      html = html.replaceAll(Constants.TEMPLATE_ADV_THUMB_KEYWORD, Constants.TEMPLATE_ADV_THUMB_KEYWORD + id);

    } else if ((mediaType == MediaType.Video) || (mediaType == MediaType.YouTubeClip)) {
      // YouTube clips use the same template as uploaded videos.
      html = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(
          Constants.INTENT_ACTION_TEMPL_ADV_VIDEO,
          Constants.TEMPLATE_DEFAULT_ADV_VIDEO);

      html = html.replaceAll(Constants.TEMPLATE_ADV_VIDEO_KEYWORD, Constants.TEMPLATE_ADV_VIDEO_KEYWORD + id);
    }
    return html;
  }

  public static void insertFailedBlogPost(final Context ctx, final String title,
      final String text, final String media, final String labels) {

    // Stores a post that could not be published, so getFailedBlogPost can hand it back later.
    final FailedBlogPostManager manager = new FailedBlogPostManager(ctx);

    try {
      manager.addFailedBlog(title, text, media, labels);
    } finally {
      manager.close();
    }
  }

  public static FailedBlogPost getFailedBlogPost(final Context ctx) {

    final FailedBlogPostManager manager = new FailedBlogPostManager(ctx);

    try {
      final FailedBlogPost failedBlogPost = manager.getBlogPost();
      // Reading is destructive: the stored failed posts are deleted right after the read, so the
      // caller gets the post only once.
      manager.deleteFailedBlogs();
      return failedBlogPost;
    } finally {
      manager.close();
    }
  }

  public static NewBlogPost getNewBlogPost(final Context ctx) {
    // The flag chooses which kind of post the manager loads. The cast needs getBlogPost to return
    // a NewBlogPost for false and a NewAdvancedBlogPost for true, or it throws ClassCastException.
    return (NewBlogPost) AppUtil.getAbstractNewBlogPost(ctx, false);
  }

  public static NewAdvancedBlogPost getNewAdvancedBlogPost(final Context ctx) {
    return (NewAdvancedBlogPost) AppUtil.getAbstractNewBlogPost(ctx, true);
  }

  private static AbstractNewBlogPost getAbstractNewBlogPost(final Context ctx, final boolean adv) {
    final NewBlogPostManager manager = new NewBlogPostManager(ctx);
    try {
      return manager.getBlogPost(adv);
    } finally {
      manager.close();
    }
  }

  public static void persistNewBlogPost(final Context ctx, final String title, final String text,
      final String media, final String labels, final boolean advanced, final int draftId) {

    final NewBlogPostManager manager = new NewBlogPostManager(ctx);

    try {
      // The same advanced flag used by getAbstractNewBlogPost and deleteNewBlogPost is passed on,
      // together with the draft id.
      manager.persistNewBlogPost(title, text, media, labels, advanced, draftId);
    } finally {
      manager.close();
    }
  }

  public static void deleteNewBlogPost(final Context ctx, final boolean advanced) {
    final NewBlogPostManager manager = new NewBlogPostManager(ctx);
    try {
      manager.deleteNewBlogPost(advanced);
    } finally {
      manager.close();
    }
  }

  public static AdvancedDraft getAdvancedDraft(final Context ctx, final long id) {
    final AdvancedDraftsManager manager = new AdvancedDraftsManager(ctx);
    try {
      return manager.getDraft(id);
    } finally {
      manager.close();
    }
  }

  /** Ensure the first letter for the title is upper case. */
  public static String capitalizeText(final Context ctx, final TextView tv) {
    // Returns the possibly changed text without writing it back to the TextView, unlike
    // CapitalizeTitleListener, which sets it.
    String title = tv.getText().toString();
    final SharedPreferences sharedPreferences = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    // This is off by default. Only a leading letter changes, so a title that starts with a digit
    // or a space stays as it is.
    if (sharedPreferences.getBoolean(Constants.PREFS_EDITOR_CAPITALIZE_TITLE, false)) {
      final char[] charArray = title.toCharArray();
      if ((charArray.length > 0) && (Character.isLetter(charArray[0]))) {
        // The first character is a letter, so as a regex it matches itself and replaceFirst
        // changes index 0.
        title = title.replaceFirst(String.valueOf(charArray[0]), String.valueOf(Character
            .toUpperCase(charArray[0])));
      }
    }
    return title;
  }

  /** Returns true if the mode selected in Settings is Advanced. */
  public static boolean advancedEditorMode(final Context ctx) {
    // Defaults to the simple editor when the setting was never saved.
    return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
        Constants.PREFS_EDITOR_ADV_MODE, false);
  }

  /** Returns true if an video info message may be displayed. */
  public static boolean displayVideoInfoMsg(final Context ctx) {
    // Inverts the stored "don't show" flag, so the message is shown until the user opts out.
    return (!ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
        Constants.PREFS_DONT_SHOW_VIDEO_INFO_MSG, false));
  }

  /** Retrieves a blog post from history. */
  public static HistoryBlogPost getHistoryBlogPost(final Context ctx, final long id) {
    // This and the history and scheduled-post helpers below each open their own manager for one
    // operation and close it in finally.
    final BlogPostHistoryManager m = new BlogPostHistoryManager(ctx);
    try {
      return m.get(id);
    } finally {
      m.close();
    }
  }

  public static List<FutureBlogPost> getScheduledPublications(final Context ctx) {
    final BlogPostFutureManager m = new BlogPostFutureManager(ctx);
    try {
      return m.getAll();
    } finally {
      m.close();
    }
  }

  public static List<HistoryBlogPost> getHistory(final Context ctx) {
    final BlogPostHistoryManager m = new BlogPostHistoryManager(ctx);
    try {
      return m.getAll();
    } finally {
      m.close();
    }
  }

  public static void deleteScheduledPublication(final Context ctx, final long id) {
    final BlogPostFutureManager m = new BlogPostFutureManager(ctx);
    try {
      m.delete(id);
    } finally {
      m.close();
    }
  }

  public static void deleteHistoryBlogPost(final Context ctx, final long id) {
    final BlogPostHistoryManager m = new BlogPostHistoryManager(ctx);
    try {
      m.delete(id);
    } finally {
      m.close();
    }
  }

  public static void deleteScheduledPublications(final Context ctx) {
    final BlogPostFutureManager m = new BlogPostFutureManager(ctx);
    try {
      m.deleteAll();
    } finally {
      m.close();
    }
  }

  public static void deleteHistoryBlogPosts(final Context ctx) {
    final BlogPostHistoryManager m = new BlogPostHistoryManager(ctx);
    try {
      m.deleteAll();
    } finally {
      m.close();
    }
  }

  public static void addHistoryBlogPost(final Context ctx, final String title, final String content, final String labels,
      final Map<Integer, SelectedMedia> media) {
    final BlogPostHistoryManager m = new BlogPostHistoryManager(ctx);
    try {
      // The manager's add takes media before labels, which is the reverse of this method's
      // parameter order.
      m.add(title, content, media, labels);
    } finally {
      m.close();
    }
  }
}
