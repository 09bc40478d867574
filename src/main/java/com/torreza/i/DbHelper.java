/*
 * Creates and versions the "ugl" SQLite database at schema version 6: a cities table with indexed
 * lat and lon columns and a nullable tz column. A stored version below 6 triggers onUpgrade, which
 * drops cities and titles and rebuilds, discarding all rows.
 */
package com.torreza.i;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DbHelper extends SQLiteOpenHelper {
	DbHelper(Context context) {
		super(context, "ugl", null, 6);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db
				.execSQL("create table cities (_id integer primary key autoincrement, name text not null, lat double not null, lon double not null, type int not null, tz text);");
		db.execSQL("CREATE INDEX lat_idx ON cities (lat);");
		db.execSQL("CREATE INDEX lon_idx ON cities (lon);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS cities");
		db.execSQL("DROP TABLE IF EXISTS titles");
		onCreate(db);
	}
}
