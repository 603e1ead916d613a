/*
 * Keeps the separate Picasa Web account in its own database file, using the base class's
 * single-row storage and building PicasaAccount objects when reading.
 */
package and.blogger.paid.db;

import and.blogger.paid.model.PicasaAccount;

import android.content.Context;

/**
 * The Picasa Web account used when the settings do not take the Blogger account.
 */
public class PicasaAccountManager extends AbstractAccountManager<PicasaAccount> {
	public static final String DATABASE_NAME = "picasa_account.db";

	public PicasaAccountManager(Context ctx) {
		super(ctx, DATABASE_NAME);
	}

	@Override
	protected PicasaAccount newAccount() {
		return new PicasaAccount();
	}
}
