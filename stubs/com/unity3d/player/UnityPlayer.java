package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player (Unity is not served). Creating it makes its activity
 * the current one; UnitySendMessage prints and logs (tag "UnitySendMessage") what Unity would
 * receive, as "object.method(message)".
 */
public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        Log.i(TAG, line);
        System.out.println("Unity <- " + line);
    }
}
