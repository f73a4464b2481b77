/*
 * SQLite helper for a database with one table, bad_image, holding an autoincrement _id, an integer
 * number and an md5 text column. On a version change the table is dropped and recreated empty.
 */
package com.cysavik.wallpaper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBBadImage extends SQLiteOpenHelper {
	Context ctx;

	// base
	public static final String DB_NAME = "48dreams_wallpapers_bad_image";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which deletes every stored row.
	 */
	public static final int DB_VERSION = 2;

	// table
	public static final String TABLE_NAME = "bad_image";
	/**
	 * The column constants declared below are compile-time constants, so referring to them here
	 * before their declarations still gives their values.
	 */
	private static final String CREATE_TABLE =
			"create table "
			+TABLE_NAME
			+" ( "
			+DBBadImage.DB_PRESET_ID+" integer primary key autoincrement, "
			+DBBadImage.DB_PRESET_NUMBER+" integer, "
			+DBBadImage.DB_PRESET_MD5+" TEXT"
			+")";

	// id
	public static final String DB_PRESET_ID = "_id";
	// number
	public static final String DB_PRESET_NUMBER = "number";
	// md5 of image
	public static final String DB_PRESET_MD5 = "md5";

	public DBBadImage(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

}
