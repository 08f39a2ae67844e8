package com.misarel.kirara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.share.model.ShareLinkContent;
import com.misarel.gsp.android.GspTestBase;
import com.misarel.gsp.android.facebook.Sdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;

public class FacebookShareTest extends GspTestBase {

    @After
    public void quiet() {
        FacebookSdk.setIsDebugEnabled(false);
    }

    private static String appEventsLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void appEventsAreLoggedWithTheirParams() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FB.LogAppEvent("level_up", "{\"level\":5,\"hero\":\"Kirara\"}");
        String log = appEventsLog();
        assertTrue(log, log.contains("\"_eventName\":\"level_up\"") && log.contains("\"level\":\"5\"") && log.contains("\"hero\":\"Kirara\""));
        FB.LogAppEvent("tutorial_done", "");
        assertTrue(appEventsLog().contains("\"_eventName\":\"tutorial_done\""));
    }

    @Test
    public void sharesReportTheirOutcomeToUnity() throws Exception {
        initUnity();
        ShareProxy.ShareWithURL("https://kirara.example/invite");
        assertEquals("notInstallMessage", awaitUnity("onShareNotInstall"));

        ShareLinkContent link = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://kirara.example/")).build();
        Sdk.getInstance().sendShareContent(link);
        assertTrue(awaitUnity("onShareFailure").contains("Not Login"));

        AccessToken.setCurrentAccessToken(new AccessToken("TOKEN1", FacebookSdk.getApplicationId(), "U1",
                Collections.singleton("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date()));
        Sdk.getInstance().sendShareContent(link);
        for (int i = 0; i < 750 && unityMessages().size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, unityMessages().size());
        assertTrue(unityMessages().get(2), unityMessages().get(2).startsWith("GameManager.onShareFailure("));

        File photo = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShareProxy.SharePhoto(photo.getPath());
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.facebook.FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("FacebookDialogFragment", dialog.getAction());

        Sdk.getInstance().sendButtonContent(link);
        assertEquals(com.facebook.FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
