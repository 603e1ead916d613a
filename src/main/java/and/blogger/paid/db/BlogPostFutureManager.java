/*
 * Stores posts in a SQLite table and returns them earliest timestamp first. Each post has a title,
 * text, media string, tags, a draft flag, a timestamp, a blog id and the bpwd, ppwd and ypwd
 * values. Rows are read through one raw select whose column order the FIELD_ constants index. They
 * are written through an insert compiled once in the constructor and rebound for each add. Here
 * media is kept as an already formatted string, and add returns nothing, so callers that need the
 * new row must go through getAll.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.FutureBlogPost;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class BlogPostFutureManager {
	public static final String DATABASE_NAME = "blog_post_future.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "blog_post_future";

	/**
	 * Indexes into the column list of selectSQL; reordering either side without the other makes
	 * build read the wrong columns.
	 */
	private static final int FIELD_ID = 0;
	private static final int FIELD_TITLE = 1;
	private static final int FIELD_TEXT = 2;
	private static final int FIELD_MEDIA = 3;
	private static final int FIELD_TAGS = 4;
	private static final int FIELD_DRAFT = 5;
	private static final int FIELD_TIMESTAMP = 6;
	private static final int FIELD_BLOG_ID = 7;
	private static final int FIELD_BLOGGER_PWD = 8;
	private static final int FIELD_PICASA_PWD = 9;
	private static final int FIELD_YOUTUBE_PWD = 10;

	private final String selectSQL = "select id, title, text, media, tags, draft, ts, blogId, bpwd, ppwd, ypwd from " + TABLE_NAME;
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;
	private final SQLiteStatement deleteAll;

	public BlogPostFutureManager(Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = this.helper.getWritableDatabase();

		String sql = "insert into " + TABLE_NAME + " (title,text,media,tags,"
				+ " draft, ts, blogId, bpwd, ppwd, ypwd) values (?,?,?,?,?,?,?,?,?,?);";
		this.insert = this.db.compileStatement(sql);

		sql = "delete from " + TABLE_NAME + " where id = ?;";
		this.delete = this.db.compileStatement(sql);

		sql = "delete from " + TABLE_NAME;
		this.deleteAll = this.db.compileStatement(sql);
	}

	public void close() {
		this.helper.close();
	}

	/**
	 * The draft column holds 1 or 0 as written by add, so any nonzero value reads back as true.
	 */
	private FutureBlogPost build(Cursor cursor) {
		return new FutureBlogPost(cursor.getLong(FIELD_ID), cursor.getString(FIELD_TITLE),
				cursor.getString(FIELD_TEXT), cursor.getString(FIELD_MEDIA),
				cursor.getString(FIELD_TAGS), cursor.getInt(FIELD_DRAFT) != 0, cursor.getLong(FIELD_TIMESTAMP),
				cursor.getLong(FIELD_BLOG_ID), cursor.getString(FIELD_BLOGGER_PWD),
				cursor.getString(FIELD_PICASA_PWD), cursor.getString(FIELD_YOUTUBE_PWD));
	}

	public List<FutureBlogPost> getAll() {
		List<FutureBlogPost> posts = new ArrayList<FutureBlogPost>();

		// Ordered by ts ascending, so the smallest timestamp comes first; rows that share a
		// timestamp have no set order.
		Cursor cursor = this.db.rawQuery(this.selectSQL + " order by ts asc", new String[] {  });
		while(cursor.moveToNext()) {
			posts.add(build(cursor));
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return posts;
	}

	public void add(String title, String text, String media, String tags, boolean draft, long timestamp,
			long blogId, String bpwd, String ppwd, String ypwd) {
		// A null or empty title is stored as "?". Each of the ten parameters is bound on every
		// call, so no value from an earlier insert stays on the shared statement.
		this.insert.bindString(1, (title != null && title.length() > 0) ? title : "?");
		if (text != null) {
			this.insert.bindString(2, text);
		} else {
			this.insert.bindNull(2);
		}
		// Media that is null, empty or only whitespace is stored as NULL. For example, "  "
		// becomes NULL, while " a " is stored untrimmed.
		if (media != null && media.trim().length() > 0) {
			this.insert.bindString(3, media);
		} else {
			this.insert.bindNull(3);
		}
		if (tags != null) {
			this.insert.bindString(4, tags);
		} else {
			this.insert.bindNull(4);
		}

		// true is stored as 1 and false as 0, matching the nonzero test in build.
		this.insert.bindLong(5, draft ? 1 : 0);
		this.insert.bindLong(6, timestamp);
		this.insert.bindLong(7, blogId);

		if (bpwd != null) {
			this.insert.bindString(8, bpwd);
		} else {
			this.insert.bindNull(8);
		}
		if (ppwd != null) {
			this.insert.bindString(9, ppwd);
		} else {
			this.insert.bindNull(9);
		}
		if (ypwd != null) {
			this.insert.bindString(10, ypwd);
		} else {
			this.insert.bindNull(10);
		}

		// The new row id is discarded, so the row is reachable only through getAll.
		this.insert.executeInsert();
	}

	public void delete(long id) {
		this.delete.bindLong(1, id);
		this.delete.execute();
	}

	public void deleteAll() {
		this.deleteAll.execute();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
			sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
			sql.append(",title TEXT");
			sql.append(",text TEXT");
			sql.append(",media TEXT");
			sql.append(",tags TEXT");
			sql.append(",draft INTEGER");
			sql.append(",ts INTEGER");
			sql.append(",blogId INTEGER");
			sql.append(",bpwd TEXT");
			sql.append(",ppwd TEXT");
			sql.append(",ypwd TEXT");
			sql.append(");");

			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
