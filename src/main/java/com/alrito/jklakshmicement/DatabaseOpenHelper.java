/*
 * Opens the app's SQLite store through SQLiteOpenHelper, which calls onCreate once, when the
 * database file is first made.
 */
package com.alrito.jklakshmicement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// creates the table of the workflow activity ids already notified
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Activity_id has no key or unique constraint, so the table itself does not stop one id
		// from being stored twice.
		db.execSQL("CREATE TABLE NotificationID (Activity_id TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
