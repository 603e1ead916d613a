/*
 * Records posts in a SQLite table and reads them back as HistoryBlogPost objects; the database
 * fills the ts column with the insert time. add writes title, text, media and tags through the
 * shared compiled insert, then calls get with the new row id. The returned post therefore carries
 * the timestamp the database assigned. Every read goes through selectSQL, which turns the stored
 * timestamp into epoch milliseconds before build wraps it in a Date.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.HistoryBlogPost;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.util.AppUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BlogPostHistoryManager {
	public static final String DATABASE_NAME = "blog_post_history.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "blog_post_history";

	private static final int FIELD_ID = 0;
	private static final int FIELD_TITLE = 1;
	private static final int FIELD_TEXT = 2;
	private static final int FIELD_MEDIA = 3;
	private static final int FIELD_TAGS = 4;
	private static final int FIELD_TIMESTAMP = 5;

	/**
	 * strftime('%s', ts) gives seconds since the epoch for the stored UTC text, and the
	 * multiplication turns that into milliseconds. For example, '1970-01-01 00:01:40' gives 100
	 * and then 100000, which build reads as a long.
	 */
	private final String selectSQL = "select id, title, text, media, tags, (strftime('%s', ts) * 1000) AS ts from " + TABLE_NAME;
	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;
	private final SQLiteStatement deleteAll;

	public BlogPostHistoryManager(Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = this.helper.getWritableDatabase();

		String sql = "insert into " + TABLE_NAME + " (title,text,media,tags) values (?,?,?,?);";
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
	 * Returns null when no row has this id.
	 */
	public HistoryBlogPost get(long id) {
		HistoryBlogPost post = null;

		Cursor cursor = this.db.rawQuery(this.selectSQL + " where id = ?", new String[] { String.valueOf(id) });
		if (cursor.moveToNext()) {
			post = build(cursor);
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return post;
	}

	private HistoryBlogPost build(Cursor cursor) {
		return new HistoryBlogPost(cursor.getLong(FIELD_ID), cursor.getString(FIELD_TITLE), cursor.getString(FIELD_TEXT), AppUtil.parseAdvMediaString(cursor.getString(FIELD_MEDIA)), cursor.getString(FIELD_TAGS), new Date(cursor.getLong(FIELD_TIMESTAMP)));
	}

	public List<HistoryBlogPost> getAll() {
		List<HistoryBlogPost> posts = new ArrayList<HistoryBlogPost>();

		// Newest first by id, since AUTOINCREMENT ids grow with each insert.
		Cursor cursor = this.db.rawQuery(this.selectSQL + " order by id desc", new String[] {  });
		while(cursor.moveToNext()) {
			posts.add(build(cursor));
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return posts;
	}

	public HistoryBlogPost add(String title, String text, Map<Integer, SelectedMedia> media, String tags) {
		// A null or empty title is stored as "?", and a null or empty media map as NULL. All four
		// parameters are rebound on each call because the statement is reused.
		this.insert.bindString(1, (title != null && title.length() > 0) ? title : "?");
		if (text != null) {
			this.insert.bindString(2, text);
		}
		else {
			this.insert.bindNull(2);
		}
		if (media != null && !media.isEmpty()) {
			this.insert.bindString(3, AppUtil.parseAdvMediaToString(media));
		}
		else {
			this.insert.bindNull(3);
		}
		if (tags != null) {
			this.insert.bindString(4, tags);
		}
		else {
			this.insert.bindNull(4);
		}

		long id = this.insert.executeInsert();
		// Re-reading the row is what fills in ts, which the database sets by default. The result
		// also shows "?" for a missing title, as stored.
		return get(id);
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
			// NOT NULL with this default means every row has a timestamp, so the strftime in
			// selectSQL always has a value to convert.
			sql.append(",ts TIMESTAMP NOT NULL DEFAULT current_timestamp");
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
