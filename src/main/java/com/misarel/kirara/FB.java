/*
 * Forwards app events from Unity to the Facebook AppEventsLogger. The logger is created on first
 * use from the application context of Unity's current activity and reused after that. When params
 * is null or empty only the event name is logged; otherwise the params string is parsed into a
 * Bundle of string values that goes with the event.
 */
package com.misarel.kirara;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.misarel.gsp.android.utils.StringUtils;
import com.unity3d.player.UnityPlayer;

public class FB {

    private static AppEventsLogger appEventsLogger;

    static final String TAG = "Unity";

    private static AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(UnityPlayer.currentActivity.getApplicationContext());
        }
        return appEventsLogger;
    }

    public static void LogAppEvent(String name, String params) {
        Log.v(TAG, "LogAppEvent name:" + name + " params:" + params);
        if (StringUtils.isNullOrEmpty(params)) {
            FB.getAppEventsLogger().logEvent(name);
        } else {
            UnityParams unityParams = UnityParams.parse(params);
            Bundle bundle = unityParams.getStringParams();
            FB.getAppEventsLogger().logEvent(name, bundle);
        }
    }
}
