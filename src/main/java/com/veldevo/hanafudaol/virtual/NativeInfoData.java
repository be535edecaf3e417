/*
 * Declares getters for app version, device name and phone identifiers, plus a URL-taking siteJump
 * call.
 */
package com.veldevo.hanafudaol.virtual;

public interface NativeInfoData {

	public int getVersionCode();

	public String getDeviceName();

	public String getVersionName();

	public int getBinaryVersion();

    public String getIMEI();

    public String getIMSI();

	public boolean siteJump(String url);
}
