/*
 * SQLite helper for a preset table of name, path and query text columns. On creation it seeds one
 * default preset whose name comes from a string resource and whose path and query point to an
 * image-search URL. Upgrading drops the table and recreates it, which also reinserts that default
 * row.
 */
package com.cysavik.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPreset extends SQLiteOpenHelper {
	Context ctx;

	// base
	public static final String DB_NAME = "48dreams_wallpapers_preset";
	public static final int DB_VERSION = 1;

	// table
	public static final String TABLE_NAME = "preset";
	private static final String CREATE_TABLE =
			"create table "
			+TABLE_NAME
			+" ( "
			+DBPreset.DB_PRESET_ID+" integer primary key autoincrement, "
			+DBPreset.DB_PRESET_NAME+" TEXT, "
			+DBPreset.DB_PRESET_PATH+" TEXT, "
			+DBPreset.DB_PRESET_QUERY+" TEXT"
			+")";

	// id
	public static final String DB_PRESET_ID = "_id";
	// name preset
	public static final String DB_PRESET_NAME = "name";
	// path preset
	public static final String DB_PRESET_PATH = "path";
	// query preset
	public static final String DB_PRESET_QUERY = "query";

	public DBPreset(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		// Any exception from the resource lookup or the insert is swallowed, so the table is still
		// created, though possibly without the default row.
		try {
			ContentValues cv = new ContentValues();
			cv.put(DB_PRESET_NAME, ctx.getString(R.string.presetRandom));
			cv.put(DB_PRESET_PATH, "http://images.yandex.ru/yandsearch");
			cv.put(DB_PRESET_QUERY, "?family=yes&wp=any&isize=wallpaper&text=wallpapers");
			db.insert(TABLE_NAME, null, cv);
			cv.clear();
		} catch (java.lang.Exception e) { }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Calling onCreate again reinserts the default preset, and presets the user added are
		// lost.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

}
