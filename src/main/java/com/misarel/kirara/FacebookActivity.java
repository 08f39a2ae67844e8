/*
 * Hosts the Unity game as a MainActivity subclass and keeps the first live instance in a static
 * field, which other classes read through getInstance. A second instance created while the first
 * is held finishes at once, so the shared state keeps pointing at the first one. onCreate hands
 * the activity to ShareProxy and sets up the Facebook Sdk, and onActivityResult feeds results back
 * to the Sdk's callback manager. On each resume it cancels pending alarms and visible
 * notifications, and it reports a resume caused by a tapped push message to GspDcAgent. It also
 * relays storage-permission results to Unity as JSON.
 */
package com.misarel.kirara;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.facebook.Sdk;
import com.misarel.gsp.android.unity.GspUnityProxy;
import com.misarel.gsp.android.unity.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookActivity extends MainActivity {
    private static String TAG = "FacebookActivity";

    /**
     * Static, so NotificationUtils and ShareProxy can reach the running activity without holding a
     * reference themselves; it is null before the first onCreate and after that activity's
     * onDestroy.
     */
    private static FacebookActivity firstGameActivity = null;


    public static FacebookActivity getInstance() {
        return firstGameActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate runs before the guard, so a duplicate is fully created and then finished;
        // the return keeps it from touching the Sdk or ShareProxy.
        if (IsDifferentActivity(this)) {
            Log.d(TAG, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            finish();
            return;
        } else {
            firstGameActivity = this;
            ShareProxy.getInstance().setActivity(this);
        }

        // Sdk setup runs only for the held activity: initialise first, then register callbacks,
        // then install ShareProxy as the share listener.
        Sdk.getInstance().FBInitialized(this, getApplicationContext());
        Sdk.getInstance().FBregisterCallback();
        Sdk.getInstance().setShareCallback(ShareProxy.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing every result to the Sdk's callback manager is what lets Facebook dialogs,
        // including the ShareDialog built in ShareProxy.SharePhoto, deliver success, cancel or
        // error callbacks.
        Sdk.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The held reference is cleared only when this is that activity, so a finished duplicate
        // does not wipe out the live one.
        if (equals(firstGameActivity)) {
            firstGameActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the scheduled alarms through NotificationUtils and then every notification
        // already shown, so opening the game leaves nothing pending or visible.
        NotificationUtils.cancelAll();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        {
            Intent intent = this.getIntent();
            if (intent != null) {
                if (intent.getExtras() != null) {
                    for (String key : intent.getExtras().keySet()) {
                        Log.d("Unity", "GSPNotificationConstants key:" + key);
                    }
                }
                String messageId = intent.getStringExtra("google.message_id");
                Log.i("GcmNotification", "google.message_id = " + messageId);
                // Only intents with a "google.message_id" extra count as opened from a push
                // message. The event id joins id and nid with an underscore, e.g. "5_12"; a
                // missing value appears as the text null. The extra is removed once counted, so a
                // later resume does not count the same click again.
                if (messageId != null) {
                    intent.removeExtra("google.message_id");
                    String id = intent.getStringExtra("id");
                    String nid = intent.getStringExtra("nid");
                    String src = intent.getStringExtra("src");
                    String extras = intent.getStringExtra("extras");
                    Log.i("GspNotification", "Resume by Click Notification Massage. dcOnclickNotification_89(" + id + "_" + nid + ") src=" + src + " messageId=" + messageId);

                    Map<String, String> param = new HashMap<>();
                    param.put("src", src);
                    param.put("extras", extras);
                    GspDcAgent.getInstance().dcOnclickNotification_89(id + "_" + nid, param);
                }
            }
        }

        Log.d(TAG, "unity FacebookActivity onResume...");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the following onResume read the extras of a notification tap
        // delivered to the running activity, rather than those of the intent that first started
        // it.
        setIntent(intent);
    }

    private static boolean IsDifferentActivity(Activity activity) {
        return (null != firstGameActivity) && !firstGameActivity.equals(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode);
        // Only NativeUtil.REQUEST_PERMISSION_EXTERNAL_STORAGE is handled; any other request code
        // is ignored.
        switch (requestCode) {
            case NativeUtil.REQUEST_PERMISSION_EXTERNAL_STORAGE:
                try {
                    // Bounded by both arrays, so mismatched lengths cannot index past either one.
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        String p = permissions[i];
                        int result = grantResults[i];
                        Log.d(TAG, "p:" + p + " result:" + result);
                        // Each permission goes to Unity as its own message, e.g.
                        // {"permission":"android.permission.WRITE_EXTERNAL_STORAGE","result":0},
                        // where 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
                        JSONObject root = new JSONObject();
                        root.put("permission", p);
                        root.put("result", result);
                        String msg = root.toString();
                        GspUnityProxy.callUnity("onRequestPermissionsResult", msg);
                    }
                } catch (Exception e) {
                    // A JSON or Unity-call failure is logged and stops the loop, so permissions
                    // after the failing one are not reported.
                    Log.e(TAG, e.toString());
                }
                break;
        }
    }
}
