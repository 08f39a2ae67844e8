package com.misarel.gsp.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.misarel.gsp.android.unity.GspUnityProxy;
import com.misarel.gsp.backend.GspBackendStandIn;
import com.misarel.kirara.FacebookActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's and Unity's part: the application (GspApplication) has created the environment,
 * the backend stand-in answers as the HTTP proxy, and FacebookActivity is launched; tests call
 * initUnity as Unity would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GspTestBase {
    protected GspBackendStandIn backend;
    protected ActivityController<FacebookActivity> controller;
    protected FacebookActivity activity;

    @Before
    public void launch() throws Exception {
        backend = new GspBackendStandIn();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install
        controller = Robolectric.buildActivity(FacebookActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
    }

    /** Unity's callInit, with a getter whose level (key 12) is 30. */
    protected static void initUnity() {
        GspUnityProxy.callInit("GameManager", keysCsv -> "{\"12\":\"30\",\"3\":\"hero\"}");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // the game goes to the background: the environment's timers stop, so none outlives its test
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        backend.stop();
        resetEnvironment();
        GspUnityProxy.callInit("__Unkown__", null);
        AccessToken.setCurrentAccessToken(null);
    }

    /** Lets the next test's application create the environment again. */
    public static void resetEnvironment() {
        BasicEnvironment.instance = null;
    }

    /** Destroys the game activity and launches a new one, as after a restart of the game screen. */
    protected void relaunch() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(FacebookActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
    }

    /** Messages Unity received, as "object.method(message)". */
    protected static List<String> unityMessages() {
        idleMain();
        List<String> list = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            list.add(item.msg);
        }
        return list;
    }

    /** Waits up to 15 s for Unity to receive the method and returns its message. */
    protected static String awaitUnity(String method) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            for (String m : unityMessages()) {
                if (m.startsWith("GameManager." + method + "(")) {
                    return m.substring(("GameManager." + method + "(").length(), m.length() - 1);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Unity did not receive " + method + "; got " + unityMessages());
    }

    /** Waits up to 15 s for Unity to receive exactly this message. */
    protected static void awaitUnity(String method, String message) throws InterruptedException {
        String expected = "GameManager." + method + "(" + message + ")";
        for (int i = 0; i < 750 && !unityMessages().contains(expected); i++) {
            Thread.sleep(20);
        }
        if (!unityMessages().contains(expected)) {
            throw new AssertionError("Unity did not receive " + expected + "; got " + unityMessages());
        }
    }

    /** Waits up to 15 s for the caller to start an activity and launches it, as the system would. */
    protected static Activity awaitStarted(Activity caller) throws InterruptedException {
        for (int i = 0; i < 750 && shadowOf(caller).peekNextStartedActivity() == null; i++) {
            idleMain();
            Thread.sleep(20);
        }
        return launchStarted(caller);
    }

    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's part for an activity started for result: runs it and hands its result back. */
    protected static Activity runForResult(Activity caller) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity(); // the same start, also listed among plain starts
        Activity callee = Robolectric.buildActivity(classOf(started), started).setup().get();
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        return callee;
    }

    /** Launches the activity that the caller started last, as the system would. */
    protected static Activity launchStarted(Activity caller) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
