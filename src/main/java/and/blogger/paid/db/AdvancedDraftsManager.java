/*
 * Stores drafts in a single-table SQLite database and reads them back as AdvancedDraft objects.
 * Each draft is a title, text, media and tags. The constructor opens the writable database once
 * and compiles the insert and delete statements; the add and delete methods rebind and run these
 * on each call. close() releases the helper and must come after the last use. AppUtil turns media
 * maps into one string on write and parses it back on read, so both conversions must stay
 * matching.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.AdvancedDraft;
import and.blogger.paid.model.SelectedMedia;
import and.blogger.paid.util.AppUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdvancedDraftsManager {
	public static final String DATABASE_NAME = "adv_drafts.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "adv_draft";

	/**
	 * Column positions in the projection used by getDraft and getDrafts; they must follow the
	 * order id, title, text, media, tags given there.
	 */
	private static final int FIELD_ID = 0;
	private static final int FIELD_TITLE = 1;
	private static final int FIELD_TEXT = 2;
	private static final int FIELD_MEDIA = 3;
	private static final int FIELD_TAGS = 4;

	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;
	private final SQLiteStatement deleteAll;

	public AdvancedDraftsManager(Context ctx) {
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
	 * Returns the draft with this id, or null when no row matches; only the first matching row is
	 * read.
	 */
	public AdvancedDraft getDraft(long id) {
		AdvancedDraft draft = null;

		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "id", "title", "text", "media", "tags" }, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToNext()) {
			draft = buildDraft(cursor);
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return draft;
	}

	private AdvancedDraft buildDraft(Cursor cursor) {
		return new AdvancedDraft(cursor.getLong(FIELD_ID), cursor.getString(FIELD_TITLE), cursor.getString(FIELD_TEXT), AppUtil.parseAdvMediaString(cursor.getString(FIELD_MEDIA)), cursor.getString(FIELD_TAGS));
	}

	public List<AdvancedDraft> getDrafts() {
		List<AdvancedDraft> drafts = new ArrayList<AdvancedDraft>();

		// Ordered by title; a draft added with no title is stored under "?" and sorts with that
		// value.
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "id", "title", "text", "media", "tags" }, null, null, null, null, "title");
		while(cursor.moveToNext()) {
			drafts.add(buildDraft(cursor));
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return drafts;
	}

	public AdvancedDraft addDraft(String title, String text, Map<Integer, SelectedMedia> media, String tags) {
		// Every parameter is bound on every call because the compiled statement is shared and
		// keeps the bindings of the previous call. A null or empty title is stored as "?", so the
		// row always has one.
		this.insert.bindString(1, (title != null && title.length() > 0) ? title : "?");
		if (text != null) {
			this.insert.bindString(2, text);
		}
		else {
			this.insert.bindNull(2);
		}
		// A null or empty media map is stored as NULL rather than as an empty string.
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

		// The returned draft carries the arguments as passed, so its title may be null or empty
		// even though "?" was stored.
		return new AdvancedDraft(id, title, text, media, tags);
	}

	public void deleteDraft(long id) {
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
