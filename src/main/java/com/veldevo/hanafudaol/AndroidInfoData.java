/*
 * Reports app and device details to the game through NativeInfoData and opens URLs in another app,
 * reading everything from the AndroidApplication it is given.
 */
package com.veldevo.hanafudaol;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.veldevo.hanafudaol.virtual.NativeInfoData;

public class AndroidInfoData implements NativeInfoData {
	AndroidApplication application;

	public AndroidInfoData(AndroidApplication app){
		application = app;
	}

	/**
	 * Reads the installed package's versionCode; returns -1 if the lookup throws.
	 */
	@Override
	public int getVersionCode() {
		int nRet = -1;
		try {
			String strPkgName = application.getPackageName();
			PackageManager pm = application.getPackageManager();
			PackageInfo pkInfo = pm.getPackageInfo(strPkgName, PackageManager.GET_META_DATA);

			nRet = pkInfo.versionCode;
		} catch (Exception e) {
			return nRet;
		}
		return nRet;
	}


	/**
	 * Returns an empty string both when versionName is null and when the lookup throws, so callers
	 * never get null.
	 */
	@Override
	public String getVersionName() {
		String strRet;
		try {
			String strPkgName = application.getPackageName();
			PackageManager pm =	application.getPackageManager();
			PackageInfo pkInfo = pm.getPackageInfo(strPkgName, PackageManager.GET_META_DATA);

			strRet	= pkInfo.versionName != null ? pkInfo.versionName : "";
		} catch (Exception e) {
			strRet	= "";
		}
		return strRet;
	}

	/**
	 * Always returns an empty string; no device identifier is read, and getIMEI below does the
	 * same.
	 */
	@Override
	public String getIMSI() {
		String ret = "";
		return ret;
	}

	@Override
	public String getIMEI() {
		String ret = "";
		return ret;
	}

	@Override
	public String getDeviceName() {
		return Build.DEVICE;
	}

	@Override
	public int getBinaryVersion() {
		return 1;
	}

	/**
	 * Returns true once startActivity has accepted the VIEW intent, and false if parsing or
	 * starting throws, for example when no app can handle the URL.
	 */
	@Override
	public boolean siteJump(String url) {
		boolean bRet = false;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			application.startActivity(i);
			bRet = true;
		} catch (Exception e) {
		}
		return bRet;
	}
}
