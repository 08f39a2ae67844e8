/*
 * Static getters that hand device and app metadata to Unity as strings, ints or booleans. Most of
 * them read from the GspMetaInfo singleton. Network state and battery level are instead queried
 * from Android through the activity that UnityHelper reports, so those two need a current Unity
 * activity.
 */
package com.misarel.gsp.android.unity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.misarel.gsp.android.GspMetaInfo;

public class GspAndroidMetaPlugin
{
	public static String getCompleteDownloadUrl(String downloadPath) {
		return GspMetaInfo.getInstance().getCompleteDownloadUrl(downloadPath);
	}

	public static String getUdid() {
		return GspMetaInfo.getInstance().getUdid();
	}

	public static String getDcSessionId() {
		return GspMetaInfo.getInstance().getSessionUuid();
	}
	
	public static String getInstallKey() {
		return GspMetaInfo.getInstance().getInstallKey();
	}

	public static String getAppName() {
		return GspMetaInfo.getInstance().getPackageName();
	}

	public static String getAppVersion() {
		return GspMetaInfo.getInstance().getApkVersion();
	}
	
	public static String getBuildVersion() {
        // The integer version code is turned into a decimal string by concatenation, so 42 becomes
        // "42".
        return "" + GspMetaInfo.getInstance().getApkVersionCode();
	}
	
	public static String getDeviceId() {
		return GspMetaInfo.getInstance().getImei();
	}
	
	public static String getIDFA() {
		return "";
	}
	
	public static String getMacAddress() {
		return GspMetaInfo.getInstance().getMacAddress();
	}

	public static boolean isRootOrJailBroken() {
		return GspMetaInfo.getInstance().isJailbreak();
	}
	
	public static boolean isEmulator() {
		return GspMetaInfo.getInstance().isAndroidEmulator();
	}

	public static String getCountry() {
		return GspMetaInfo.getInstance().getCountry();
	}
	
	public static String getLanguage() {
		return GspMetaInfo.getInstance().getLanguage();
	}
	
	public static String getCurTime() {
		return GspMetaInfo.getInstance().getBeijingTimeStr();
	}
	
	public static String getCurTimeZone() {
		return String.valueOf(GspMetaInfo.getInstance().getTimeZone());
	}
	
	public static String getDeviceBootTime() {
		// The instance is fetched but its result is discarded; the boot time itself comes from a
		// static method.
		GspMetaInfo.getInstance();
		return GspMetaInfo.getDeviceBootTime();
	}
	
	public static String getGoogleAid() {
		return GspMetaInfo.getInstance().getGoogleAid();
	}

	public static int getNetWorkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) UnityHelper.getCurrentActivity().getSystemService(
			      Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			int netState = 1;	// 1: connected, not wifi; 0: wifi; -1: no connection
			// Null network info counts as no connection. Only a connected Wi-Fi network yields 0,
			// so a connected mobile network keeps the default 1.
			if(activeNetInfo != null && activeNetInfo.isConnected()){
				if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
					netState = 0;
			}else{
				netState = -1;
			}
			return netState;
	}

	public static int getBattery() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for this sticky broadcast returns the last battery status
		// Intent without subscribing to further updates.
		Intent batteryBroadcast = UnityHelper.getCurrentActivity().registerReceiver(null, ifilter);
		// The raw EXTRA_LEVEL is returned without dividing by EXTRA_SCALE, and 0 is used when the
		// extra is absent.
		return batteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}
}
