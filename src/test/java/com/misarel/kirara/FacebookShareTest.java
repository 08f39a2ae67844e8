/*
 * Covers the game's Facebook use: LogAppEvent output in the SDK's debug log, and share calls whose
 * outcome reaches Unity as onShareNotInstall, onShareFailure or onShareSuccess. Without the
 * Facebook app, photo and button shares fall back to the SDK's FacebookActivity. The test then
 * makes the Facebook app appear installed, by registering its platform activity, intent filter and
 * version provider. The SDK then presents the native dialog and passes the photo through a content
 * URI. Debug mode is switched off after each test so that its logging does not carry into later
 * ones.
 */
package com.misarel.kirara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.DialogPresenter;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.internal.ShareDialogFeature;
import com.facebook.share.model.ShareLinkContent;
import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.facebook.Sdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FacebookShareTest extends GspTestBase {

    @After
    public void quiet() {
        FacebookSdk.setIsDebugEnabled(false);
    }

    /**
     * Joins every message logged under the AppEvents tag, one per line, so that a test can search
     * the whole log with contains.
     */
    private static String appEventsLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void appEventsAreLoggedWithTheirParams() {
        // Logged events only show up in the log when debug mode is on and the APP_EVENTS logging
        // behaviour is added.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FB.LogAppEvent("level_up", "{\"level\":5,\"hero\":\"Kirara\"}");
        String log = appEventsLog();
        // The JSON number 5 appears as the string "5", so parameter values are logged as strings.
        assertTrue(log, log.contains("\"_eventName\":\"level_up\"") && log.contains("\"level\":\"5\"") && log.contains("\"hero\":\"Kirara\""));
        // An empty parameter string still logs the event under its name.
        FB.LogAppEvent("tutorial_done", "");
        assertTrue(appEventsLog().contains("\"_eventName\":\"tutorial_done\""));
    }

    @Test
    public void sharesReportTheirOutcomeToUnity() throws Exception {
        initUnity();
        // Without the Facebook app, a URL share ends in onShareNotInstall with the argument
        // "notInstallMessage".
        ShareProxy.ShareWithURL("https://kirara.example/invite");
        assertEquals("notInstallMessage", awaitUnity("onShareNotInstall"));

        ShareLinkContent link = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://kirara.example/")).build();
        Sdk.getInstance().sendShareContent(link);
        // With no current token, sendShareContent fails with a message that contains "Not Login".
        assertTrue(awaitUnity("onShareFailure").contains("Not Login"));

        AccessToken.setCurrentAccessToken(new AccessToken("TOKEN1", FacebookSdk.getApplicationId(), "U1",
                Collections.singleton("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date()));
        // With a token the share is attempted but still fails. The failure arrives asynchronously,
        // so the loop waits up to 750 × 20 ms for a third message.
        Sdk.getInstance().sendShareContent(link);
        for (int i = 0; i < 750 && unityMessages().size() < 3; i++) {
            Thread.sleep(20);
        }
        // The three messages are not-installed, the not-logged-in failure, and this failure, which
        // must be the third.
        assertEquals(3, unityMessages().size());
        assertTrue(unityMessages().get(2), unityMessages().get(2).startsWith("GameManager.onShareFailure("));

        File photo = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShareProxy.SharePhoto(photo.getPath());
        // Without the native app, a photo share starts FacebookActivity for a result with the
        // action FacebookDialogFragment.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.facebook.FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("FacebookDialogFragment", dialog.getAction());

        Sdk.getInstance().sendButtonContent(link);
        // Button content starts FacebookActivity as well, but not for a result, so it is read from
        // the plain started-activity queue.
        assertEquals(com.facebook.FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the Facebook app installed (a debuggable build on the stock emulator, whose unsigned
        // Facebook app the SDK accepts), the photo goes to it through the app's FacebookContentProvider.
        ShadowBuild.setBrand("generic");
        // The flag is set in place on the context's ApplicationInfo, so the SDK's later reads see
        // a debuggable build.
        FacebookSdk.getApplicationContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The native dialog intent goes to the katana package with action PLATFORM_ACTIVITY and
        // category DEFAULT; without this filter the intent would not resolve to any activity.
        ComponentName platform = new ComponentName("com.facebook.katana", "com.facebook.katana.PlatformActivity");
        pm.addActivityIfNotPresent(platform);
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(platform, filter);
        // The provider must answer under this authority, because that is where the SDK queries the
        // protocol versions the app supports.
        ProviderInfo versions = pm.addProviderIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.PlatformProvider"));
        versions.authority = "com.facebook.katana.provider.PlatformProvider";
        pm.addOrUpdateProvider(versions);
        ShadowContentResolver.registerProviderInternal(versions.authority, new ContentProvider() {
            public boolean onCreate() { return true; }
            // Each query answers two rows, the photo protocol version and the latest known one, so
            // that the supported versions include what the PHOTOS feature needs.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
                cursor.addRow(new Object[] {NativeProtocol.PROTOCOL_VERSION_20140204}); // photos
                cursor.addRow(new Object[] {NativeProtocol.getLatestKnownVersion()});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Waits up to 250 × 20 ms, about 5 s, for the SDK to see photo support.
        for (int i = 0; i < 250 && !DialogPresenter.canPresentNativeDialogWithFeature(ShareDialogFeature.PHOTOS); i++) {
            Thread.sleep(20); // each check has the SDK read the versions again, in the background
        }
        ShareProxy.SharePhoto(photo.getPath());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", request.getPackage());
        // The PHOTOS argument holds content URIs; decoding the first one through the resolver and
        // finding width 8 shows the 8×8 file was served.
        List<String> photos = NativeProtocol.getMethodArgumentsFromIntent(request).getStringArrayList("PHOTOS");
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(Uri.parse(photos.get(0))));
        assertEquals(8, shared.getWidth());

        // A RESULT_OK protocol result with an empty bundle and no error counts as success, and it
        // is reported as onShareSuccess("Share").
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(request, new Bundle(), null));
        awaitUnity("onShareSuccess", "Share");
    }
}
