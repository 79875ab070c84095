/*
 * Opens or creates the igrasp.db SQLite database at schema version 1. It passes creation and
 * upgrade callbacks to an optional listener, so the schema work happens outside this class.
 */
package com.nordenia.igrasp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "igrasp.db";
	public static final int VERSION = 1;
	public interface IonSqliteDBListener
	{
		public void onDBCreate(SQLiteDatabase db);
		public void onDBUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) ;
	}
	private IonSqliteDBListener onDBListener;
	public DBHelper(Context context, IonSqliteDBListener dblistener) {
		super(context, DB_NAME, null, VERSION);
		this.onDBListener = dblistener;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Without a listener a new database is created but no tables are made.
		if (onDBListener!=null) {
			onDBListener.onDBCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if (onDBListener!=null) {
			// Raising VERSION leads SQLiteOpenHelper to call this for existing databases.
			onDBListener.onDBUpgrade(db, oldVersion,
					newVersion);
		}
	}
}
