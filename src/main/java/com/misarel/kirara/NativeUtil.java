/*
 * Static helpers that Unity calls for device and Android services: the auto-rotate setting,
 * external storage state and path, the media scanner, opening URL schemes, reading the launch URI,
 * the album picker, runtime permissions, the files directory and restarting the app. Most of them
 * act on UnityPlayer.currentActivity, so they need a running Unity activity. Permission requests
 * all use REQUEST_PERMISSION_EXTERNAL_STORAGE, whose results FacebookActivity passes back to
 * Unity. Some outcomes go to Unity through GspUnityProxy messages instead of return values.
 */
package com.misarel.kirara;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.misarel.estar.kirara.R;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.unity.GspUnityProxy;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class NativeUtil {

    private static String TAG = "NativeUtil";

    public static boolean isAutoRotateOn() {
        // The setting is 1 when auto-rotate is on; a missing setting reads as 0, which gives
        // false.
        return Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean hadSDCard() {
        // True only for the MEDIA_MOUNTED state; read-only or removed storage gives false.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    public static String GetExternalStorageDirectory() {
        Log.d(TAG, "GetExternalStorageDirectory: " + Environment.getExternalStorageDirectory().toString());
        return Environment.getExternalStorageDirectory().toString();
    }

    public static void insertToMedia(final String filename) {
        Application application = BasicEnvironment.getInstance().getApplication();
        final Context ctx = application.getApplicationContext();

        // Asks the media scanner to index the file so that gallery apps can see it.
        Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        it.setData(Uri.fromFile(new File(filename)));
        ctx.sendBroadcast(it);
        // Unity is told "onShareSuccess" with "Save" as soon as the broadcast is sent, without
        // waiting for the scan to finish.
        GspUnityProxy.callUnity("onShareSuccess", "Save");
    }


    /**
     * Opens the given scheme URL if some activity can handle it.
     */
    public static boolean OpenScheme(String schemeStr) {
        boolean isSuccess = false;
        try {
            Uri schemeUri = Uri.parse(schemeStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, schemeUri);
            // Checking for a handler first means a scheme with no installed app returns false
            // instead of startActivity throwing; a parse or start failure also ends in false.
            List<ResolveInfo> list = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() != 0) {
                UnityPlayer.currentActivity.startActivity(intent);
                isSuccess = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }


    /**
     * Returns the data URI of the current activity's intent, or null.
     */
    public static String getUrlSchemeData() {
        String data = null;
        Activity activity = UnityPlayer.currentActivity;
        // This is the launching intent unless FacebookActivity.onNewIntent has replaced it, so a
        // deep link delivered to a running activity is read here too.
        Intent intent = activity.getIntent();
        if (null != intent) {
            Uri uri = intent.getData();
            if (null != uri) {
                data = uri.toString();
            }
        }
        return data;
    }

    public static void selectAlbumImage(String tmpDir, int width, int height) {
        Log.i("Unity", "java selectAlbumImage tmpDir:" + tmpDir + " w:" + width + " h:" + height);
        Bundle bundle = new Bundle();
        bundle.putString("dir", tmpDir);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        // The picker gets the temp directory and target size inside one Bundle stored under the
        // extra "myData" with keys "dir", "width" and "height".
        Intent intent = new Intent(UnityPlayer.currentActivity, ReadAlbumImageActivity.class);
        intent.putExtra("myData", bundle);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Request code shared by every permission request made here;
     * FacebookActivity.onRequestPermissionsResult matches on it.
     */
    public static final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 751211;

    public static int checkPermission(String permission) {
        return checkPermission(UnityPlayer.currentActivity, permission);
    }

    public static int checkPermission(Activity activity, String permission) {
        int result = PackageManager.PERMISSION_GRANTED;

        try {
            result = ActivityCompat.checkSelfPermission(activity, permission);
            Log.i(TAG, "checkPermission result: " +result);
        } catch (Exception e) {
            Log.e(TAG, "checkPermission: " + e);
            // If the check throws, the permission is reported as granted, so the caller carries on
            // as if access were allowed.
            result = PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    public static void requestPermissions(String permission) {
        requestPermissions(UnityPlayer.currentActivity, permission);
    }


    public static void requestPermissions(Activity activity, String permission) {
        // Both branches make the same request and differ only in what they log about the rationale
        // check.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Log.i(TAG, "requestPermissions: show ui");
            ActivityCompat.requestPermissions(activity, new String[]{permission}, NativeUtil.REQUEST_PERMISSION_EXTERNAL_STORAGE);
        } else {
            Log.i(TAG, "requestPermissions: can not show ui");
            ActivityCompat.requestPermissions(activity, new String[]{permission}, NativeUtil.REQUEST_PERMISSION_EXTERNAL_STORAGE);
        }
    }

    public static String getAbsolutePath() {
        String absolutePath = null;
        try {
            // Returns the app's internal files directory; on an exception the result stays null.
            absolutePath = UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "getAbsolutePath: " + e.getMessage());
        }
        return absolutePath;
    }

    public static void restartApp() {
        try {
            // The activity to relaunch is read from the splash_activity_class_name string resource
            // and loaded by name, so that resource must hold a fully qualified class name.
            String activityName = UnityPlayer.currentActivity.getString(R.string.splash_activity_class_name);
            Class<?> currentClass = Class.forName(activityName);
            Intent intent = new Intent(UnityPlayer.currentActivity, currentClass);

            Context context = UnityPlayer.currentActivity.getApplicationContext();
            // Request code 1 with the NEW_TASK flag; the AlarmManager fires this PendingIntent 100
            // ms later, after the process below has been killed.
            PendingIntent restartIntent = PendingIntent.getActivity(context, 1, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Runs even when scheduling failed in the try block, in which case the app just exits with
        // no relaunch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
