/*
 * Tests NativeUtil's static helpers through Robolectric's shadows: settings, storage state and
 * paths, media-scan broadcasts, URL schemes, runtime permissions, the restart alarm, album picking
 * and the feedback screen. Results sent to Unity are awaited with awaitUnity; effects on Android
 * are read back from the shadow activity, application or alarm manager. Album picking takes two
 * steps: selectAlbumImage starts a helper activity, which starts ACTION_PICK itself and then
 * reports the path of a scaled copy, or an empty string on cancel.
 */
package com.misarel.kirara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.atlassian.jconnect.droid.FeedbackActivity;
import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.unity.GspUnityProxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class NativeUtilTest extends GspTestBase {

    @Test
    public void deviceSettingsPathsAndMedia() throws Exception {
        initUnity();
        // isAutoRotateOn reads ACCELEROMETER_ROTATION, where 1 means on.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(NativeUtil.isAutoRotateOn());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // hadSDCard is true for MEDIA_MOUNTED and false for MEDIA_REMOVED.
        assertTrue(NativeUtil.hadSDCard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(NativeUtil.hadSDCard());
        assertEquals(Environment.getExternalStorageDirectory().toString(), NativeUtil.GetExternalStorageDirectory());
        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeUtil.getAbsolutePath());

        // insertToMedia broadcasts a media scan of the file's URI from the application, then
        // reports onShareSuccess("Save") to Unity.
        NativeUtil.insertToMedia("/sdcard/shot.png");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), scan.getData());
        assertEquals("Save", awaitUnity("onShareSuccess"));
    }

    @Test
    public void schemesOpenOnlyWhenHandled() {
        // The launch intent carries no data, so getUrlSchemeData gives null.
        assertNull(NativeUtil.getUrlSchemeData());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("kirara://invite?code=42"));
        // OpenScheme returns false while no activity resolves the VIEW intent. Once one does, it
        // returns true and starts that intent with the same URI.
        assertFalse(NativeUtil.OpenScheme("kirara://invite?code=42"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "other.app";
        handler.activityInfo.name = "other.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, handler);
        assertTrue(NativeUtil.OpenScheme("kirara://invite?code=42"));
        assertEquals(Uri.parse("kirara://invite?code=42"), shadowOf(activity).getNextStartedActivity().getData());

        // getUrlSchemeData reads the data of the activity's current intent, so setting a new
        // intent changes its answer.
        activity.setIntent(view);
        assertEquals("kirara://invite?code=42", NativeUtil.getUrlSchemeData());
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnsweredToUnity() throws Exception {
        initUnity();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The permission is denied until it is granted, and the request uses
        // REQUEST_PERMISSION_EXTERNAL_STORAGE as its request code.
        assertEquals(PackageManager.PERMISSION_DENIED, NativeUtil.checkPermission(permission));
        NativeUtil.requestPermissions(permission);
        assertEquals(NativeUtil.REQUEST_PERMISSION_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        assertEquals(PackageManager.PERMISSION_GRANTED, NativeUtil.checkPermission(permission));
        // Each permission in the result goes to Unity as its own JSON message with its grant code
        // (0 granted, -1 denied), in the order given.
        activity.onRequestPermissionsResult(NativeUtil.REQUEST_PERMISSION_EXTERNAL_STORAGE,
                new String[]{permission, Manifest.permission.CAMERA}, new int[]{0, -1});
        awaitUnity("onRequestPermissionsResult", "{\"permission\":\"" + permission + "\",\"result\":0}");
        awaitUnity("onRequestPermissionsResult", "{\"permission\":\"android.permission.CAMERA\",\"result\":-1}");
        // A result under another request code, here 1, sends nothing, so the count stays at 2.
        activity.onRequestPermissionsResult(1, new String[]{permission}, new int[]{0});
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void restartSchedulesTheSplashActivity() {
        // The restart alarm's PendingIntent opens the FacebookActivity of this package, not the
        // Facebook SDK's.
        NativeUtil.restartApp();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent splash = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FacebookActivity.class.getName(), splash.getComponent().getClassName());
    }

    @Test
    public void albumImageIsScaledIntoTheFolderAndACancelIsTold() throws Exception {
        initUnity();
        File picked = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File dir = new File(activity.getCacheDir(), "album");

        // The target is 64×48 for a 400×300 source, the same 4:3 ratio, and the copy must come out
        // at exactly those dimensions.
        NativeUtil.selectAlbumImage(dir.getPath(), 64, 48);
        // launchStarted creates the activity that selectAlbumImage started; the pick intent is
        // started by that activity, not by the main one.
        Activity album = launchStarted(activity);
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = awaitUnity("onSelectAlbumImage");
        assertEquals(dir.getPath(), new File(path).getParent());
        Bitmap copy = BitmapFactory.decodeFile(path);
        assertEquals(64, copy.getWidth());
        assertEquals(48, copy.getHeight());
        // The helper activity finishes after it has reported to Unity.
        assertTrue(album.isFinishing());

        NativeUtil.selectAlbumImage(dir.getPath(), 64, 48);
        Activity cancelled = launchStarted(activity);
        // A cancel with null data makes Unity get an empty path.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        awaitUnity("onSelectAlbumImage", "");
    }

    @Test
    public void callJiraOpensTheFeedbackScreenOfTheProject() {
        // The feedback screen is started on the application, so it is read from the application's
        // queue, with the server URL, API key and project passed as extras.
        GspUnityProxy.callJira();
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("https://jira.gsp.example/", feedback.getStringExtra(FeedbackActivity.EXTRA_SERVER_URL));
        assertEquals("kirara-feedback-key", feedback.getStringExtra(FeedbackActivity.EXTRA_API_KEY));
        assertEquals("KIRARA", feedback.getStringExtra(FeedbackActivity.EXTRA_PROJECT));
    }
}
