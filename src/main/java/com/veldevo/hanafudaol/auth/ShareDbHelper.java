/*
 * Creates and opens the app's own SQLite database behind the share provider. It holds one table of
 * auto-numbered rows, each with a UUID text column. Only schema version 1 exists, so an upgrade
 * changes nothing.
 */
package com.veldevo.hanafudaol.auth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShareDbHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "btd_share_db";
	private static final int DB_VERSION = 1;
	
	public static final String TABLE_NAME = "user_data";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME1 = "uuid";
	
	public ShareDbHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Built once from the shared name constants so the table and column names match what
	 * ShareProvider and UserData query.
	 */
	private static final String CREATE_STRING = "CREATE TABLE " + TABLE_NAME + " (" + 
		COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		COLUMN_NAME1 + " TEXT" + 
		");";

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_STRING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// バージョンは1のみのため何もしない
	}
}
