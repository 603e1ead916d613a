package and.blogger.paid;

import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.db.BlogManager;
import and.blogger.paid.db.BloggerAccountManager;
import and.blogger.paid.model.Blog;
import and.blogger.paid.util.AppUtil;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.GoogleServices;

/**
 * What the tests share: letting the app's background work finish, the account every publishing
 * test starts from, the services the app starts, and the device's media store.
 */
final class Harness {

	static final String USER = "anna";
	static final String PASSWORD = "secret";

	private Harness() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Waits for the communicator pool, then runs what it posted to the main thread. The pool runs
	 * one task at a time, so a task queued behind the others ends after them.
	 */
	static void finish() throws Exception {
		BloggerDroidApplication app = (BloggerDroidApplication) app();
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

	/** Clicks a button of the latest dialog and lets the click arrive. */
	static void click(int button) {
		((AlertDialog) latestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The account and its blog "Alpha" at Google, and on the device as the account screen leaves
	 * them: the account stored (with its password when remembered) and Alpha the default blog.
	 */
	static GoogleServices.Blog signedIn(GoogleServices google, boolean rememberPassword) {
		google.addAccount(USER, PASSWORD);
		GoogleServices.Blog blog = google.addBlog(USER, "Alpha");
		BloggerAccountManager accounts = new BloggerAccountManager(app());
		accounts.createBloggerAccount(USER, rememberPassword ? PASSWORD : "");
		accounts.close();
		BlogManager blogs = new BlogManager(app());
		Blog local = blogs.addBlog(blog.id, blog.title);
		blogs.close();
		AppUtil.setDefaultBlog(app(), local);
		return blog;
	}

	/** Runs the service that the app started last, as the system would. */
	static Service runStartedService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** Puts a file into the device's media store and returns its content Uri. */
	static Uri media(String path, String name, byte[] bytes) throws Exception {
		if (MediaStore.device != app()) {
			Robolectric.setupContentProvider(MediaStore.class, "media");
			MediaStore.device = app();
			MediaStore.files.clear();
		}
		File file = File.createTempFile("media", name);
		Files.write(file.toPath(), bytes);
		Uri uri = Uri.parse("content://media/" + path);
		MediaStore.files.put(uri, file);
		MediaStore.names.put(uri, name);
		return uri;
	}

	/** The device's media store: each item's bytes, _display_name and _size. */
	public static class MediaStore extends ContentProvider {
		static Application device;
		static final Map<Uri, File> files = new HashMap<Uri, File>();
		static final Map<Uri, String> names = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name", "_size" });
			cursor.addRow(new Object[] { names.get(uri), files.get(uri).length() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			if (!files.containsKey(uri)) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
