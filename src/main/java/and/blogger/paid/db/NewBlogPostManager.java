package and.blogger.paid.db;

import and.blogger.paid.model.AbstractNewBlogPost;
import and.blogger.paid.model.NewAdvancedBlogPost;
import and.blogger.paid.model.NewBlogPost;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * Stores and retrieves new post information so that it can be restored when the activity is
 * recreated.
 * <p>
 * Stores the information into a <code>SQLite</code> database.
 * 
 * @see android.database.sqlite.SQLiteDatabase
 */
public class NewBlogPostManager {
	public static final String TABLE_NAME = "new_blog_post";
	public static final String DATABASE_NAME = "new_blog_post.db";
	public static final int DATABASE_VERSION = 2;

	/**
	 * Owns the database connection, so once close() runs, db and both compiled statements are
	 * unusable.
	 */
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;

	/**
	 * <code>NewBlogPostManager</code> constructor to initialize the database.
	 * 
	 * @param ctx Application context
	 */
	public NewBlogPostManager(Context ctx) {
		helper = new DatabaseHelper(ctx);
		db = helper.getWritableDatabase();

		// The placeholder order must match bind indexes 1 to 6 in persistNewBlogPost.
		String sql = "insert into " + TABLE_NAME + " (title, text, media, labels, advanced, draftId) values (?,?,?,?,?,?);";
		insert = db.compileStatement(sql);
		// Matches on the editor flag only, so every row for that editor is removed. This is what
		// keeps at most one row per editor.
		sql = "delete from " + TABLE_NAME + " where advanced = ?;";
		delete = db.compileStatement(sql);
	}

	/**
	 * Closes the database connections held by this instance. A new instance must be created if this
	 * one is closed.
	 */
	public void close() {
		helper.close();
	}

	/**
	 * Retrieves the stored data for the given editor. If nothing is stored yet, an empty entry is
	 * stored and returned.
	 * 
	 * @param advancedEditor If we use the advanced editor. Different editors have different
	 *            information.
	 * @return An instance of the stored data.
	 */
	public AbstractNewBlogPost getBlogPost(boolean advancedEditor) {
		// The getters below read by position, so indexes 0 to 4 must follow this column list.
		Cursor cursor =
				db.query(TABLE_NAME, new String[] {"title", "text", "media", "labels", "draftId"},
						"advanced = ?", new String[] {advancedEditor ? "1" : "0"}, null, null, null);
		AbstractNewBlogPost blog;
		// Only the first row is read.
		if (cursor.moveToNext()) {
			if (advancedEditor) {
				blog = new NewAdvancedBlogPost();
			} else {
				blog = new NewBlogPost();
			}

			blog.setTitle(cursor.getString(0));
			blog.setText(cursor.getString(1));
			blog.setMedia(cursor.getString(2));
			blog.setLabels(cursor.getString(3));
			blog.setDraftId(cursor.getInt(4));
		} else {
			// When nothing is stored yet, an empty row with draftId 0 is written, so later calls
			// find it.
			blog = persistNewBlogPost("", "", "", "", advancedEditor, 0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return blog;
	}

	private void bindInsertString(int idx, String val) {
		// bindString does not accept null, so a null value is stored and read back as an empty
		// string.
		insert.bindString(idx, val != null ? val : "");
	}

	/**
	 * Stores the data onto the disk. This method will delete the previous entry and replace them
	 * with this one.
	 * 
	 * @param title The blog title.
	 * @param text The blog text in HTML.
	 * @param media The blog media link path.
	 * @param labels The post labels.
	 * @param advancedEditor If we use the advanced editor. Different editors have different
	 *            information.
	 * @param draftId The draft ID if a blog post in saved as a draft.
	 * @return An instance of the stored data.
	 */
	public AbstractNewBlogPost persistNewBlogPost(String title, String text, String media,
			String labels, boolean advancedEditor, int draftId) {
		// Deleting first keeps a single row per editor.
		deleteNewBlogPost(advancedEditor);
		bindInsertString(1, title);
		bindInsertString(2, text);
		bindInsertString(3, media);
		bindInsertString(4, labels);
		// Stored as 1 or 0 to match the "1" or "0" argument used in getBlogPost.
		insert.bindLong(5, advancedEditor ? 1 : 0);
		insert.bindLong(6, draftId);
		insert.executeInsert();

		AbstractNewBlogPost blog = advancedEditor ? new NewAdvancedBlogPost(title, text, media, labels) : new NewBlogPost(title, text,
				media, labels);
		blog.setDraftId(draftId);
		return blog;
	}

	/**
	 * Deletes the stored information for the given editor.
	 * 
	 * @param advancedEditor Deletes the row for advanced editor or the basic editor.
	 */
	public void deleteNewBlogPost(boolean advancedEditor) {
		delete.bindLong(1, advancedEditor ? 1 : 0);
		delete.execute();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
			String createSQL =
					"CREATE TABLE " + TABLE_NAME
							+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,text TEXT,media TEXT,"
							+ "labels TEXT,advanced INTEGER,draftId INTEGER);";
			db.execSQL(createSQL);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any saved post is dropped on a version change rather than migrated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
