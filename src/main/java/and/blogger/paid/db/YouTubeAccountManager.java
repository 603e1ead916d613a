/*
 * Keeps the separate YouTube account in its own database file, using the base class's single-row
 * storage and building YouTubeAccount objects when reading.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.YouTubeAccount;

import android.content.Context;

/**
 * The YouTube account used when the settings do not take the Blogger account.
 */
public class YouTubeAccountManager extends AbstractAccountManager<YouTubeAccount> {
	public static final String DATABASE_NAME = "youtube_account.db";

	public YouTubeAccountManager(Context ctx) {
		super(ctx, DATABASE_NAME);
	}

	@Override
	protected YouTubeAccount newAccount() {
		return new YouTubeAccount();
	}
}
