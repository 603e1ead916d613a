/*
 * Stores one username and password for each service in an SQLite table named account, with a
 * separate database file for each subclass. The constructor opens the database for writing and
 * compiles the insert and delete statements once, and getAccount and createAccount reuse them
 * until close. Subclasses supply only the database name and the concrete account type, through
 * newAccount.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.AbstractGoogleAccount;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * Holds at most one account in its own database, because createAccount empties the table before
 * each insert.
 */
public abstract class AbstractAccountManager<T extends AbstractGoogleAccount> {
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "account";

	private final DatabaseHelper helper;
	private final SQLiteDatabase db;
	private final SQLiteStatement insert;
	private final SQLiteStatement delete;

	protected AbstractAccountManager(Context ctx, String databaseName) {
		this.helper = new DatabaseHelper(ctx, databaseName);
		// Opening for writing runs DatabaseHelper.onCreate the first time, so the table exists
		// before the statements are compiled against it.
		this.db = this.helper.getWritableDatabase();
		this.insert = this.db.compileStatement("insert into " + TABLE_NAME + " (username, password) values (?,?);");
		this.delete = this.db.compileStatement("delete from " + TABLE_NAME + ";");
	}

	/** A new, empty account of the manager's service. */
	protected abstract T newAccount();

	public void close() {
		this.helper.close();
	}

	/**
	 * Returns null when no account is stored.
	 */
	public T getAccount() {
		T account = null;
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "id", "username", "password" }, null, null, null, null, null);
		// Only the first row is read; createAccount's delete-then-insert keeps at most one row.
		if (cursor.moveToNext()) {
			account = newAccount();
			account.setId(cursor.getLong(0));
			account.setUsername(cursor.getString(1));
			account.setPassword(cursor.getString(2));
		}
		cursor.close();
		return account;
	}

	public T createAccount(String username, String password) {
		// The old row goes first, so the new account replaces any earlier one. bindString rejects
		// null, so neither username nor password may be null.
		this.delete.execute();
		this.insert.bindString(1, username);
		this.insert.bindString(2, password);
		T account = newAccount();
		// executeInsert returns the new row id, which becomes the account's id.
		account.setId(this.insert.executeInsert());
		account.setUsername(username);
		account.setPassword(password);
		return account;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String databaseName) {
			super(context, databaseName, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,password TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the stored account instead of carrying it over.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
