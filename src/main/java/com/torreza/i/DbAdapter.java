/*
 * Wraps the SQLite database "ugl", opened through DbHelper, to store and query cities with
 * coordinates, a type and an optional time-zone text. open() must run before any method that uses
 * db, except the two search methods, which instead wait until a handle exists and is open. Cursors
 * returned here belong to the caller, who must close them. exportTo and close both leave the
 * handle closed, so open() must run again before further queries.
 */
package com.torreza.i;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torreza.DebugLog;

import java.io.File;
import java.io.IOException;

public final class DbAdapter {
	/**
	 * Used only to resolve the database file path for exportTo.
	 */
	private final Context context;

	private DbHelper helper;
	/**
	 * Null until open() runs; shared by every query and insert below.
	 */
	private SQLiteDatabase db;

	public DbAdapter(Context context) {
		this.context = context;
		helper = new DbHelper(context);
	}

	public final DbAdapter open() {
		// getWritableDatabase creates the schema or runs onUpgrade the first time, so this is
		// where DbHelper's version 6 check happens.
		db = helper.getWritableDatabase();
		return this;
	}

	public final void close() {
		helper.close();
	}

	/**
	 * Closes the open handle before copying, so db stays closed until open() runs again. An
	 * existing target file is deleted first. Returns whether the copy was made.
	 */
	public final boolean exportTo(String filename) {
		try {
			// Close errors are ignored so that the file copy is still attempted.
			db.close();
		} catch (Exception ex) {
			// ignore
		}
		File fs = getDatabaseFile();
		File exp = new File(filename);
		if (exp.exists())
			exp.delete();
		try {
			FileCopier.copyFile(fs.getPath(), filename);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public final void recreate() {
		// Needs an open handle; drops both tables and lets the helper rebuild an empty cities
		// schema with its indexes, discarding every stored row.
		db.execSQL("DROP TABLE IF EXISTS cities");
		db.execSQL("DROP TABLE IF EXISTS titles");
		helper.onCreate(db);
	}

	public final File getDatabaseFile() {
		// Same name as DbHelper passes to SQLiteOpenHelper, so this is the file the helper writes.
		return context.getDatabasePath("ugl");
	}

	public final long insertCity(String name, double Latitude, double Longitude,
			int Type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", name);
		initialValues.put("lat", Latitude);
		initialValues.put("lon", Longitude);
		initialValues.put("type", Type);
		// Returns the new row id, or -1 if the insert fails. tz stays null, so getCitiesBetween
		// and getCitiesByName skip this row until updateCity sets tz.
		return db.insert("cities", null, initialValues);
	}

	public final long insertCity(String name, double Latitude, double Longitude,
			int Type, String tz) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", name);
		initialValues.put("lat", Latitude);
		initialValues.put("lon", Longitude);
		initialValues.put("type", Type);
		initialValues.put("tz", tz);
		return db.insert("cities", null, initialValues);
	}

	public final boolean hasCitiesTable() {
		// Lists every table name in the schema catalogue and compares each one to "cities".
		Cursor rs = db.query("sqlite_master", new String[] { "name" },
				"type='table'", null, null, null, null);
		try {
			while (rs.moveToNext()) {
				String name = rs.getString(0);
				if (name.equals("cities"))
					return true;
			}
			return false;
		} finally {
			rs.close();
		}
	}

	public final long countCities() {
		long q = 0;
		// count(*) yields one row, so q ends as the table's row count, or 0 if no row comes back.
		Cursor rs = db.rawQuery("Select count(*) as cnt from cities", null);
		while (rs.moveToNext()) {
			q = rs.getLong(0);
		}
		rs.close();
		return q;
	}


	public final Cursor getCitiesBetween(double lat1, double lat2, double lon1,
			double lon2) {
		// Polls every 50 ms until open() has set db and the handle reports open; if open() never
		// runs, the caller blocks here.
		while (db == null) {
			try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		while (!db.isOpen()) {
			try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		Cursor rs = null;
		try {
			// Bounds are exclusive and the doubles are written into the SQL text; for example,
			// lat1 = 45.0 and lat2 = 46.0 match 45.5 but not 45.0. Rows with a null tz are left
			// out.
			rs = db.query("cities", new String[] { "_id", "name", "lat", "lon",
				"type", "tz"}, "lat>" + lat1 + " and lat<"
					+ lat2 + " and lon>" + lon1 + " and lon<"
					+ lon2 + " and tz is not null", null, null, null, null);
		} catch (Exception ex) {
			DebugLog.logDebug("DBAdapter", "getCityBetween exception: " + ex.toString());
		}
		// Null when the query threw; callers must handle a null cursor.
		return rs;
	}

	public final Cursor getCitiesByName(String name) {
		while (db == null) {
			try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		while (!db.isOpen()) {
			try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
		}
		Cursor rs = null;
		try {
			// The name is wrapped in % for a substring LIKE match, so "ber" also matches longer
			// names; any % or _ in the input acts as a wildcard too.
			rs = db.query("cities", new String[] { "_id", "name", "lat", "lon",
				"type", "tz"}, "name like ? and tz is not null",
					new String[] { "%" + name + "%" }, null, null, null);
		} catch (Exception ex) {
			DebugLog.logDebug("DBAdapter", "getCityByName exception: " + ex.toString());
		}
		return rs;
	}

	public final Cursor getCitiesWithoutTz() {
		// Returns exactly the rows the two search methods exclude, so a caller can fill in tz
		// through updateCity.
		Cursor cnames = db.query("cities", new String[] { "_id", "name", "lat",
			"lon", "type", "tz"}, "tz is null", null, null, null, null);
		return cnames;
	}

	public final boolean updateCity(long rowId, String name, double Latitude,
			double Longitude, int Type, String tz) {
		ContentValues args = new ContentValues();
		args.put("name", name);
		args.put("lat", Latitude);
		args.put("lon", Longitude);
		args.put("type", Type);
		args.put("tz", tz);
		// True only when a row with this _id existed and was rewritten; every column, including
		// tz, is overwritten.
		return db.update("cities", args, "_id=" + rowId, null) > 0;
	}
}
