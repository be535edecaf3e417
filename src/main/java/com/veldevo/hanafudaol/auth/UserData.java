/*
 * Keeps the device UUID used for server-side device authentication and mirrors it into the share
 * providers of a list of packages, so each listed app can hold the same value. On startup the
 * value is read from this app's own provider. If it is absent, it can be found in another
 * package's provider or freshly generated, and in both cases it is then written to every listed
 * package. Reads and writes go through ContentResolver, and failures are logged and skipped.
 */
package com.veldevo.hanafudaol.auth;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.veldevo.googleplay.util.Logger;

import java.util.List;
import java.util.UUID;

/**
 * AndroidのユーザIDを保持するクラス
 * サーバ側の端末認証用に使用するUUIDを、あらかじめ元に組み込まれるアプリ間で同じ値を保持させるためのクラス
 *
 */
public class UserData
{
	public static final String TAG = "UserData";
	
	/**
	 * Null means no UUID is known yet.
	 */
	private String androidUUID = null;

	/**
	 * ContentProviderからUUIDを取得し、内部に保持します
	 */
	public void initialize(Context context)
	{
		androidUUID = loadUUID(context, ShareProvider.USERDATA.CONTENT_URI);
	}

	/**
	 * UUIDを設定し、各アプリケーションのContentProviderへ保存します
	 */
	public void setUUID(Activity activity, String uuid, List<String> pack)
	{
		// The field is set before writing because saveUUID stores the field's value, not a
		// parameter.
		androidUUID = uuid;
		createUUIDFile(activity, pack);
	}

	/**
	 *
	 * @return androidUUID AndroidへのuuidのString、未登録の場合はnull
	 */
	public String getUUID()
	{
		return androidUUID;
	}

	/**
	 * ContentProviderからAndroidのユーザのUUIDを読み込む
	 *
	 * @return ユーザのUUID、取得できない場合はnull
	 */
	public String loadUUID(Context context, Uri uri)
	{
		Cursor c = null;
		String retUUID = null;
		try
		{
			c = context.getContentResolver().query(uri, null, null, null, null);
			// Only the first row is read. An unresolvable provider, an empty table or an exception
			// all leave null.
			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				int colIdx = c.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.UUID);
				retUUID = c.getString(colIdx);
			}
		}
		catch (Exception e)
		{
			if (Logger.isEnable()) Logger.error(TAG, "loadUUID error : " + e);
		}
		finally
		{
			if (c != null)
				c.close();
		}

		return retUUID;
	}

	/**
	 * ContentProviderへAndroidのユーザのUUIDを保持する
	 */
	private void saveUUID(Context context, Uri uri)
	{
		Cursor c = null;
		try
		{
			// Reads the target's current row to choose between update and insert. If the provider
			// cannot be resolved, the cursor is null and nothing is written.
			c = context.getContentResolver().query(uri, null, null, null, null);
			if (c != null)
			{
				ContentValues values = new ContentValues();
				values.put(ShareProvider.USERDATA.Columns.UUID, androidUUID);

				if (c.getCount() > 0) {
					// データがあればUpdate
					c.moveToFirst();
					int id = c.getInt(c.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.ID));
					String uuid = c.getString(c.getColumnIndexOrThrow(ShareProvider.USERDATA.Columns.UUID));
					
					// Skips the write when the stored value already matches.
					if (!androidUUID.equals(uuid)) {
						// The id is passed as the only argument, matching the _id = ? filter the
						// provider applies whatever the selection string says.
						String[] args = { "" + id };
						context.getContentResolver().update(uri, values, ShareProvider.USERDATA.Columns.ID + "=?", args);
					}
				} else {
					// データがなければ挿入開始
					context.getContentResolver().insert(uri, values);
				}
			}
		}
		catch (Exception e)
		{
			if (Logger.isEnable()) Logger.error(TAG, "saveUUID error : " + e);
		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	/**
	 * すでにインストールされているアプリからユーザのUUIDを取得する
	 */
	public String searchUUIDFile(Activity activity, List<String> packageList)
	{
		String uuid = null;
		for (String packName : packageList)
		{
			// This app's own provider is skipped here; initialize reads it instead.
			if (packName.equals(activity.getPackageName())) {
				continue;
			}

			try
			{
				String providerAuth = packName + ".shareprovider";
				Uri uri = Uri.parse("content://"+ providerAuth +"/" + ShareDbHelper.TABLE_NAME);
				
				uuid = loadUUID(activity, uri);
				// An empty string counts as not found and the search goes on. The first non-empty
				// value wins and is copied to every listed package, this one included.
				if (uuid != null && uuid.length() > 0) {
					androidUUID = uuid;
					// 見つかったUUIDを各アプリケーションへ保存する
					createUUIDFile(activity, packageList);
					break;
				}
			}
			catch (Exception e)
			{
				if (Logger.isEnable()) Logger.error(TAG, "searchUUIDFile : " + packName + " : error : " + e);
			}
		}

		// If nothing matched, this holds the last lookup's result, which may be null or an empty
		// string.
		return uuid;
	}

	/**
	 * 新しいUUIDを生成し、各アプリケーションへ保存します
	 */
	public void createNewUUID(Activity activity, List<String> packageList)
	{
		String uuid = createRandomUUID();
		Logger.error(TAG, "createNewUUID : uuid created");

		androidUUID = uuid;
		createUUIDFile(activity, packageList);
	}

	/**
	 * UUIDの生成を行う
	 *
	 * @return 生成されたUUIDの文字列
	 */
	public String createRandomUUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * 保持しているUUIDを各アプリケーションのContentProviderへ保存する
	 */
	private void createUUIDFile(Activity activity, List<String> packageList)
	{
		// Each package is written on its own, so one failing provider does not stop the rest.
		for (String packName : packageList)
		{
			try
			{
				String providerAuth = packName + ".shareprovider";
				Uri uri = Uri.parse("content://"+ providerAuth +"/" + ShareDbHelper.TABLE_NAME);
				saveUUID(activity, uri);
			}
			catch (Exception e)
			{
				if (Logger.isEnable()) Logger.error(TAG, "createUUIDFile : " + packName + " : error : " + e);
			}
		}
	}
}
