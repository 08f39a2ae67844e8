package com.misarel.gsp.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.misarel.gsp.android.utils.SecretUtils;
import com.misarel.gsp.android.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and application facts, read from the running application.
 */
public class GspMetaInfo {
    private static final String TAG = "GspMetaInfo";

    private final Application context;
    private final String sessionUuid = UUID.randomUUID().toString();

    public GspMetaInfo(BasicEnvironment environment) {
        this.context = environment.getApplication();
    }

    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    /**
     * MD5 of the Android id, or of the install key where the device has none.
     */
    public String getUdid() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return SecretUtils.getMD5Str(TextUtils.isEmpty(androidId) ? getInstallKey() : androidId);
    }

    /**
     * New for every process, so it tells one run of the game from another.
     */
    public String getSessionUuid() {
        return sessionUuid;
    }

    /**
     * Made once per installation and kept in local storage.
     */
    public synchronized String getInstallKey() {
        String key = GspLocalStorage.getStringValueByKey(context, GspLocalStorage.KEY.installKey);
        if (TextUtils.isEmpty(key)) {
            key = UUID.randomUUID().toString();
            GspLocalStorage.setStringValueByKey(context, GspLocalStorage.KEY.installKey, key);
        }
        return key;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getApkVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getApkVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to read package info", e);
            return null;
        }
    }

    /**
     * The telephony device id; where it may not be read, the Android id, else the install key.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Log.w(TAG, "Unable to read device id: " + e);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(imei) ? getInstallKey() : imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            Log.w(TAG, "Unable to read MAC address: " + e);
            return "";
        }
    }

    /**
     * True when an su binary is on one of the usual paths.
     */
    public boolean isJailbreak() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAndroidEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.contains("sdk");
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Current time in Beijing (GMT+8), "yyyy-MM-dd HH:mm:ss".
     */
    public String getBeijingTimeStr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    /**
     * The device's offset from UTC in hours, e.g. 8 for Taipei.
     */
    public int getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (3600 * 1000);
    }

    /**
     * Boot time in seconds since the epoch.
     */
    public static String getDeviceBootTime() {
        return String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000);
    }

    /**
     * Empty where Google Play services does not answer, and on the main thread, where the
     * library may not be called.
     */
    public String getGoogleAid() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.getId() == null ? "" : info.getId();
        } catch (Throwable e) {
            Log.w(TAG, "Unable to read Google advertising id: " + e);
            return "";
        }
    }

    /**
     * The download path with the app, device and version that a download server needs.
     */
    public String getCompleteDownloadUrl(String path) {
        return path + (path.contains("?") ? "&" : "?") + "appId=" + StringUtils.urlEnocdeUtf8(GspMetaHive.getInstance().getGspAppId())
                + "&udid=" + getUdid() + "&version=" + StringUtils.urlEnocdeUtf8(getApkVersion()) + "&versionCode=" + getApkVersionCode();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static int getIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
