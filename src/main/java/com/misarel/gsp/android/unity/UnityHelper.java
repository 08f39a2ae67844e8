/*
 * Thin wrapper around UnityPlayer; both methods use the activity that Unity currently reports.
 */
package com.misarel.gsp.android.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityHelper {

    private final static String LOG_TAG = UnityHelper.class.getSimpleName();

    public static void unitySendMessage( final String gameObject, final String methodName, final String message ) {
        // Messages are posted to that activity's UI thread and sent asynchronously, so callers
        // return before delivery.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                UnityPlayer.UnitySendMessage(gameObject, methodName, message);
            }
        });
    }

    public static Activity getCurrentActivity(){
        return UnityPlayer.currentActivity;
    }

}
