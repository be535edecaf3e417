/*
 * Exposes the user_data table of ShareDbHelper through a content provider, so sibling apps can
 * read and write the same UUID row. The URI path is never inspected, and every operation acts on
 * that one table. A query passes the caller's filter straight to SQLite. Update and delete always
 * match on _id, using the caller's first argument as the id value.
 */
package com.veldevo.hanafudaol.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;

public class ShareProvider extends ContentProvider
{
	public static class USERDATA
	{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ShareDbHelper.TABLE_NAME);
		public static class Columns
		{
			public static final String ID = ShareDbHelper.COLUMN_ID;
			public static final String UUID = ShareDbHelper.COLUMN_NAME1;
		}
	}
	
	public static final String AUTHORITY = "com.veldevo.hanafudaol.shareprovider";
	
	ShareDbHelper helper;
	
	@Override
	public boolean onCreate()
	{
		helper = new ShareDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		
		SQLiteQueryBuilder sqb  = new SQLiteQueryBuilder(); 
        sqb.setTables(ShareDbHelper.TABLE_NAME);
        if (projection != null) {
            // Maps each requested column to itself, so the strict builder accepts exactly the
            // names the caller asked for. With a null projection no map is set and all columns
            // come back.
            HashMap<String, String> map = new HashMap<String, String>();
            for (String column : projection) {
                map.put(column, column);
            }
            sqb.setProjectionMap(map);
        }
        
        // Strict mode is only called from API 14 on, hence the version check.
        if(Build.VERSION.SDK_INT >= 14) {
            sqb.setStrict(true);
        }
        
        Cursor c = sqb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                null);
        return c;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri ret = null;
		
		SQLiteDatabase db = helper.getWritableDatabase();
	
	    long id = db.insert(ShareDbHelper.TABLE_NAME, null, values);
	    // SQLiteDatabase.insert returns -1 on failure, so a null result tells the caller nothing
	    // was stored. For example, a new row with id 1 gives .../user_data/1.
	    if(id >= 0){
	        ret = Uri.withAppendedPath(uri, String.valueOf(id));
	    }
	    db.close();
		
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// The selection string is ignored and rows always match on _id. selectionArgs must
		// therefore hold the id as its one element, as UserData.saveUUID passes it.
		int ret = db.delete(ShareDbHelper.TABLE_NAME, "_id = ?", selectionArgs);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Same rule as delete: the id comes from selectionArgs and the caller's selection text is
		// not used.
		int ret = db.update(ShareDbHelper.TABLE_NAME, values, "_id = ?", selectionArgs);
		return ret;
	}
}
