/*
 * Abstract base for tables in merchant.db, with one SQLiteOpenHelper per instance. The database is
 * opened lazily through checkDb. The helper's onCreate and onUpgrade create, or drop and recreate,
 * only the TopTypeDb table. Subclasses supply the table name and how a cursor row becomes an
 * object.
 */
package com.selsara.merchant.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDb {

	private static final String DB_NAME = "merchant.db";
	private static final int DB_VERSION = 1;

	protected SQLiteDatabase db;
	private final SQLiteOpenHelper helper;

	public BaseDb(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(TopTypeDb.getCreateTableSQL());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// An upgrade drops the table and all of its rows, then rebuilds it through
				// onCreate.
				db.execSQL(TopTypeDb.getDropTableSQL());
				onCreate(db);
			}
		};
	}

	public abstract String getTableName();

	protected abstract Object parseCursor(Cursor cursor);

	/** opens the database when it is closed */
	protected void checkDb() {
		if (db == null || !db.isOpen()) {
			// The first open creates the file, or upgrades it when DB_VERSION has changed.
			db = helper.getWritableDatabase();
		}
	}

	public void beginTransaction() {
		checkDb();
		db.beginTransaction();
	}

	/** marks the transaction successful, then ends it */
	public void endTransaction() {
		// Must follow beginTransaction on the same instance, because that call is what opened db.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void clearAllData() {
		checkDb();
		// A null where-clause deletes every row of the table.
		db.delete(getTableName(), null, null);
	}

	public void closeDb() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
