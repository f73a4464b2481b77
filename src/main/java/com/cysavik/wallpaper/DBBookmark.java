/*
 * SQLite helper for a single bookmark table. Each row holds a path, an href and small and big file
 * text columns, keyed by an autoincrement _id. Upgrading drops the table and recreates it, so
 * saved bookmarks do not survive a version bump.
 */
package com.cysavik.wallpaper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBBookmark extends SQLiteOpenHelper {
	Context ctx;
	ArrayList<String> rowFavorite  = null;

	// base
	public static final String DB_NAME = "48dreams_wallpapers_bookmark";
	public static final int DB_VERSION = 1;

	// table
	public static final String TABLE_NAME = "bookmark";
	/**
	 * The column names come from the constants below; changing any of them needs a DB_VERSION
	 * bump, because onCreate runs only for a new database.
	 */
	private static final String CREATE_TABLE =
			"create table "
			+TABLE_NAME
			+" ( "
			+DBBookmark.DB_BOOKMARK_ID+" integer primary key autoincrement, "
			+DBBookmark.DB_BOOKMARK_PATH+" TEXT, "
			+DBBookmark.DB_BOOKMARK_HREF+" TEXT, "
			+DBBookmark.DB_BOOKMARK_FILE_SMALL+" TEXT, "
			+DBBookmark.DB_BOOKMARK_FILE_BIG+" TEXT"
			+")";

	// id
	public static final String DB_BOOKMARK_ID = "_id";
	// path file
	public static final String DB_BOOKMARK_PATH = "path";
	public static final String DB_BOOKMARK_HREF = "href";
	// file small
	public static final String DB_BOOKMARK_FILE_SMALL = "filesmall";
	// file big
	public static final String DB_BOOKMARK_FILE_BIG = "filebig";

	public DBBookmark(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all bookmarks before rebuilding the table with the current schema; no rows are
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}
}
