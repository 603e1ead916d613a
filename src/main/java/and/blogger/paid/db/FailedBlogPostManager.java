/*
 * Keeps at most one post in its own SQLite database, as title, text, media and labels strings.
 * addFailedBlog clears the table and inserts the new post. getBlogPost reads it back or returns
 * null when none is stored, and deleteFailedBlogs empties the table.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.FailedBlogPost;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class FailedBlogPostManager {
	public static final String DATABASE_NAME = "failed_blog_post.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "failed_blog_post";

	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;

	public FailedBlogPostManager(Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = this.helper.getWritableDatabase();

        // title, text, media, labels
		String sql = "insert into " + TABLE_NAME + " (title, text, media, labels) values (?,?,?,?);";
		this.insert = this.db.compileStatement(sql);

		// This statement has no where clause, so it removes every row.
		sql = "delete from " + TABLE_NAME + ";";
		this.delete = this.db.compileStatement(sql);
	}

	public void close() {
		this.helper.close();
	}

	public FailedBlogPost getBlogPost() {
		FailedBlogPost blog = null;

		// The id column is not selected, and the returned post has no id. The first row is taken,
		// which is the only one when rows are added through addFailedBlog.
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "title", "text", "media", "labels" }, null, null, null, null, null);
		if (cursor.moveToNext()) {
			blog = new FailedBlogPost(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return blog;
	}

	public FailedBlogPost addFailedBlog(String title, String text, String media, String labels) {
		// Clearing first keeps a single stored post, so a later call replaces the earlier one.
		deleteFailedBlogs();

		// Here a null title stays NULL rather than becoming "?". Each of the four parameters is
		// bound on every call because the insert statement is reused.
		if (title != null) {
			this.insert.bindString(1, title);
		} else {
			this.insert.bindNull(1);
		}
		if (text != null) {
			this.insert.bindString(2, text);
		} else {
			this.insert.bindNull(2);
		}
		if (media != null) {
			this.insert.bindString(3, media);
		} else {
			this.insert.bindNull(3);
		}
		if (labels != null) {
			this.insert.bindString(4, labels);
		} else {
			this.insert.bindNull(4);
		}

		this.insert.executeInsert();

		return new FailedBlogPost(title, text, media, labels);
	}

	public void deleteFailedBlogs() {
		this.delete.execute();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,text TEXT,media TEXT,labels TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
