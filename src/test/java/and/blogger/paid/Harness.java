package and.blogger.paid;

import static org.robolectric.Shadows.shadowOf;

import and.blogger.paid.db.BlogManager;
import and.blogger.paid.db.BloggerAccountManager;
import and.blogger.paid.model.Blog;
import and.blogger.paid.util.AppUtil;

import android.app.Activity;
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
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.GoogleServices;

/**
 * What the tests share: letting the app's background work finish, the account every publishing
 * test starts from, the services the app starts, and the device's media store.
 */
final class Harness {

	/**
	 * The same name and password go to GoogleServices and to the local account, so a sign-in from
	 * the device matches the account there.
	 */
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
		// Three rounds are run because main-thread work run in one round may queue more pool work;
		// anything nested deeper than three such hops would still be pending afterwards.
		for (int i = 0; i < 3; i++) {
			// get() blocks until this empty task has run, and because the pool runs one task at a
			// time, every task submitted before it has ended by then.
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
		// The looper is idled so that the handler the click posts runs before the caller asserts.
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
		// When the password is not remembered the account is stored with an empty password, and
		// publishing then asks for it.
		accounts.createBloggerAccount(USER, rememberPassword ? PASSWORD : "");
		accounts.close();
		BlogManager blogs = new BlogManager(app());
		// The local blog takes the id and title from GoogleServices, so posts from the app reach
		// this blog there.
		Blog local = blogs.addBlog(blog.id, blog.title);
		blogs.close();
		AppUtil.setDefaultBlog(app(), local);
		return blog;
	}

	/** Opens the editor and types a post. */
	static ActivityController<AdvancedEditorActivity> open(String title, String text, String labels) {
		// setup brings the editor to resumed before its fields are filled.
		ActivityController<AdvancedEditorActivity> editor = Robolectric.buildActivity(AdvancedEditorActivity.class).setup();
		((EditText) editor.get().findViewById(R.id.title)).setText(title);
		((EditText) editor.get().findViewById(R.id.text)).setText(text);
		((EditText) editor.get().findViewById(R.id.labels)).setText(labels);
		return editor;
	}

	/**
	 * Starts the picker or camera of an editor menu item, which covers the editor, and returns to
	 * the editor with the chosen item, as the device does.
	 */
	static void pick(ActivityController<AdvancedEditorActivity> editor, int menuItem, Uri uri) {
		shadowOf(editor.get()).clickMenuItem(menuItem);
		Intent picker = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
		// The editor is paused and stopped before the result is delivered, and restarted and
		// resumed only after, the order a device uses when another activity has covered it.
		editor.pause().stop();
		shadowOf(editor.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		editor.restart().start().resume();
		ShadowLooper.idleMainLooper();
	}

	static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image of the given size is encoded as JPEG; tests read back the width after
		// scaling.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Writes an object as Java serialization does and reads it back. */
	@SuppressWarnings("unchecked")
	static <T> T copy(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(object);
		// Reading back fails if any object in the graph is not serializable, so tests use this to
		// show that objects survive serialization with their values.
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** Runs the service that the app started last, as the system would. */
	static Service runStartedService() throws Exception {
		// Takes the next queued service start and builds the service that the intent names.
		Intent intent = shadowOf(app()).getNextStartedService();
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		// startCommand gets flags 0 and start id 1, and the created service is returned.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** Installs the device's media store, empty, for this test's application. */
	static void mediaStore() {
		// Robolectric gives each test a new Application, so the provider is installed and the
		// static maps are emptied once per test, and later calls in the same test keep items
		// already added.
		if (MediaStore.device != app()) {
			Robolectric.setupContentProvider(MediaStore.class, "media");
			MediaStore.device = app();
			MediaStore.files.clear();
			MediaStore.names.clear();
		}
	}

	/** Puts a file into the device's media store and returns its content Uri. */
	static Uri media(String path, String name, byte[] bytes) throws Exception {
		mediaStore();
		Uri uri = Uri.parse("content://media/" + path);
		write(uri, bytes);
		MediaStore.names.put(uri, name);
		return uri;
	}

	/** Stores the bytes of a media store item, as the camera does with the picture it takes. */
	static void write(Uri uri, byte[] bytes) throws Exception {
		// Each write uses a new temp file, and writing the same Uri again replaces its map entry.
		File file = File.createTempFile("media", ".jpg");
		Files.write(file.toPath(), bytes);
		MediaStore.files.put(uri, file);
	}

	/** The device's media store: each item's bytes, _display_name and _size. */
	public static class MediaStore extends ContentProvider {
		/**
		 * The Application the provider was last installed for.
		 */
		static Application device;
		/**
		 * Items without an entry here count as missing: openFile throws for them.
		 */
		static final Map<Uri, File> files = new HashMap<Uri, File>();
		static final Map<Uri, String> names = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Always one row with these two columns, whatever projection or selection is passed.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name", "_size" });
			cursor.addRow(new Object[] { names.get(uri), files.get(uri).length() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Tests make media "gone" by never writing its Uri, which lands here.
			if (!files.containsKey(uri)) {
				throw new FileNotFoundException(uri.toString());
			}
			// The file opens read-only whatever mode is asked for.
			return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/** A new, still empty item, named by its title. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new id is the number of named items plus 100; with two names stored, the item
			// ends in /102.
			Uri item = Uri.withAppendedPath(uri, String.valueOf(names.size() + 100));
			// Only the name is recorded, so the item has no bytes until write is called for its
			// Uri.
			names.put(item, values.getAsString("title"));
			return item;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
