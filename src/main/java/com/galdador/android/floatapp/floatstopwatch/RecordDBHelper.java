/*
 * Keeps lap times in one SQLite table whose rows have an autoincrement id and a text time. Inserts
 * open and close their own writable handle. getAllData returns an open cursor with the newest lap
 * first, and deleteAllData empties the table and resets its id counter.
 */
package com.galdador.android.floatapp.floatstopwatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "RecordDb";
	private static final String DATABASE_TABLE = "list";
	private static final int DATABASE_VERSION = 1;

	public static final String ID = "_id";
	public static final String TIME = "time";

	public RecordDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" 
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TIME + " TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(DATABASE_TABLE, null, values);
		db.close();
	}

	public Cursor getAllData() {
		// Selecting "_id, *" yields the columns _id, _id, time, which is why the adapter reads the
		// time from index 2.
		String selectQuery = "SELECT  _id, * FROM " + DATABASE_TABLE + " ORDER BY " + ID + " DESC";
		SQLiteDatabase db = this.getReadableDatabase();
		// The database is not closed here, because the returned cursor still reads from it;
		// whoever holds the cursor owns it.
		return db.rawQuery(selectQuery, null);
	}

	public void deleteAllData() {
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(DATABASE_TABLE, null, null);
		// Clearing the table's sqlite_sequence row resets AUTOINCREMENT, so the next lap after a
		// reset is numbered 1 again.
		db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + DATABASE_TABLE + "'"); 
	}
}
