/*
 * Keeps a list of blogs in its own SQLite database, each as a generated row id plus a blogId and
 * blogName. The constructor opens the database and compiles an insert and a delete. The delete has
 * no where clause, so deleteBlogs removes every row, not one blog.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.Blog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class BlogManager {
	public static final String DATABASE_NAME = "blog.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "blog";

	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;

	public BlogManager(Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = this.helper.getWritableDatabase();

		String sql = "insert into " + TABLE_NAME + " (blogId, blogName) values (?,?);";
		this.insert = this.db.compileStatement(sql);

		sql = "delete from " + TABLE_NAME + ";";
		this.delete = this.db.compileStatement(sql);
	}

	public void close() {
		this.helper.close();
	}

	public Blog getBlog(long id) {
		Blog blog = null;

		// Looks up by the row id, not by blogId. At most one row matches, so the ordering has no
		// effect here, and null means no such row.
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "id", "blogId", "blogName" }, "id = ?", new String[] { String.valueOf(id) }, null, null, "blogName");
		if (cursor.moveToNext()) {
			blog = new Blog(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return blog;
	}

	public List<Blog> getBlogs() {
		List<Blog> blogs = new ArrayList<Blog>();

		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "id", "blogId", "blogName" }, null, null, null, null, "blogName");
		while(cursor.moveToNext()) {
			blogs.add(new Blog(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
		}
		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return blogs;
	}

	/**
	 * The shared insert is rebound on each call, and bindString refuses null, so blogId and
	 * blogName must be non-null. The returned Blog holds the generated row id.
	 */
	public Blog addBlog(String blogId, String blogName) {
		this.insert.bindString(1, blogId);
		this.insert.bindString(2, blogName);
		long id = this.insert.executeInsert();
		return new Blog(id, blogId, blogName);
	}

	public void deleteBlogs() {
		this.delete.execute();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,blogId TEXT,blogName TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping and recreating the table on any version change loses all stored blogs.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
