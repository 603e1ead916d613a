/*
 * Keeps one account's username and password in its own SQLite database. createBloggerAccount
 * clears the table before inserting, so afterwards the table holds a single row, which getAccount
 * returns. getAccount returns null when no account has been saved.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.BloggerAccount;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class BloggerAccountManager {
	public static final String DATABASE_NAME = "blogger_account.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "account";

	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;

	public BloggerAccountManager(Context ctx) {
		this.helper = new DatabaseHelper(ctx);
		this.db = this.helper.getWritableDatabase();

		String sql = "insert into " + TABLE_NAME + " (username, password) values (?,?);";
		this.insert = this.db.compileStatement(sql);

		sql = "delete from " + TABLE_NAME + ";";
		this.delete = this.db.compileStatement(sql);
	}

	public void close() {
		this.helper.close();
	}

	public BloggerAccount getAccount() {
		BloggerAccount account = null;

		// There is no filter or ordering, so the first row returned is taken; it is the only row
		// when accounts are added through createBloggerAccount.
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "id", "username", "password" }, null, null, null, null, null);
		if (cursor.moveToNext()) {
			account = new BloggerAccount();
			account.setId(cursor.getLong(0));
			account.setUsername(cursor.getString(1));
			account.setPassword(cursor.getString(2));
		}

		if (cursor != null && ! cursor.isClosed()){
			cursor.close();
		}

		return account;
	}

	public BloggerAccount createBloggerAccount(String username, String password) {
		// Deleting first keeps the table to one account; without it, getAccount could return an
		// older row.
		deleteBloggerAccounts();

		// bindString refuses null, so username and password must both be non-null.
		this.insert.bindString(1, username);
		this.insert.bindString(2, password);
		long id = this.insert.executeInsert();

		BloggerAccount account = new BloggerAccount();
		account.setId(id);
		account.setPassword(password);
		account.setUsername(username);
		return account;
	}

	public void deleteBloggerAccounts() {
		this.delete.execute();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,password TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table, removing the saved account.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
