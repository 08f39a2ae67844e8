/*
 * Runs the Unity-facing flow once and prints a banner before each step: init, login with a preset
 * Facebook access token, unpaid purchases on channels 16 and 52, account switch and exit. It ends
 * with the request count and order states that the backend recorded. Each step waits for the Unity
 * message it expects before the next starts, so the printout follows the order in which messages
 * arrive.
 */
package com.misarel.gsp.android;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.misarel.gsp.android.unity.GspUnityProxy;

import org.junit.Test;

import java.util.Collections;
import java.util.Date;

/**
 * The start example, not a test (the plain test command skips it): plays Unity's part against the
 * launched FacebookActivity and the backend stand-in, and prints each message Unity receives.
 * Run: mvn -B -q test -Dtest=UnityStartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class UnityStartExample extends GspTestBase {

    @Test
    public void play() throws Exception {
        System.out.println("== callInit; the host has a Facebook session for user 1001");
        initUnity();
        // Set after callInit and before callLogin, so login finds a current session for user 1001.
        // The token expires one hour (3600_000 ms) from now.
        AccessToken.setCurrentAccessToken(new AccessToken("EXAMPLE_TOKEN", FacebookSdk.getApplicationId(), "1001",
                Collections.singleton("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date()));
        System.out.println("== callLogin");
        GspUnityProxy.callLogin();
        awaitUnity("onLoginSuccess");
        GspUnityProxy.callChangeGameUserId("1001", "Hero");

        System.out.println("== callPayNew 16 (Gash): the SDK stand-in answers unpaid");
        GspUnityProxy.callPayNew("16", "gem_60", 150, "");
        // awaitStarted launches the pay screen the game activity started, and runForResult runs it
        // and hands its result back to the activity.
        runForResult(awaitStarted(activity));
        awaitUnity("onPayAbort");

        System.out.println("== callPayNew 52 (MyCard): the SDK stand-in answers unpaid");
        GspUnityProxy.callPayNew("52", "gem_60", 150, "");
        runForResult(awaitStarted(activity));
        // No awaited message is named for the MyCard outcome, so this waits until Unity has
        // received at least three messages, 20 ms a round for up to 15 s.
        for (int i = 0; i < 750 && unityMessages().size() < 3; i++) {
            Thread.sleep(20);
        }

        System.out.println("== callSwitchAccount, callExit");
        GspUnityProxy.callSwitchAccount();
        GspUnityProxy.callExit();
        awaitUnity("onNoSDKExit");
        System.out.println("== the backend stand-in saw " + backend.requests.size() + " requests; orders " + backend.orderStates);
    }
}
