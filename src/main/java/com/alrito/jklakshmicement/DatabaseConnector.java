package com.alrito.jklakshmicement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Insert and delete open and close the connection themselves; the query methods need open() first,
 * and their cursor must be read before close().
 */
public class DatabaseConnector {
	// database name
	private static final String DB_NAME = "Alrito";
	private SQLiteDatabase database; // database object
	private DatabaseOpenHelper dbOpenHelper; // database helper

	public DatabaseConnector(Context context) {
		// create a new DatabaseOpenHelper
		dbOpenHelper = new DatabaseOpenHelper(context, DB_NAME, null, 1);
	}

	// open the database connection
	public void open() throws SQLException {
		database = dbOpenHelper.getWritableDatabase();
	}

	// close the database connection
	public void close() {
		if (database != null)
			database.close();
	}

	public void insertNotificationID(String Activity_id) {
		ContentValues newCon = new ContentValues();
		newCon.put("Activity_id", Activity_id);

		open();
		database.insert("NotificationID", null, newCon);
		close();
	}

	// expects the database to be opened by the caller
	public Cursor getAllNotificationID() {
		return database.query("NotificationID", new String[] { "Activity_id" },
				null, null, null, null, "Activity_id");
	}

	// expects the database to be opened by the caller
	public Cursor getOneNotificationID(String id) {
		// String.valueOf turns a null id into the text "null", so it matches only rows storing
		// that text.
		return database.query("NotificationID", new String[] { "Activity_id" },
				"Activity_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	public void deleteNotificationID(String id) {
		// Closing here also closes a connection a caller opened for reading a cursor.
		open();
		database.delete("NotificationID", "Activity_id=?", new String[] { String.valueOf(id) });
		close();
	}
}
