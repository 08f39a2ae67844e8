/*
 * Receives Firebase Cloud Messaging messages and forwards their data map to GspNotificationAgent,
 * which posts a status-bar notification. The message is dropped when this app is in the foreground
 * and the device is unlocked. On Lollipop and later the foreground test walks the running
 * processes; on older releases it checks the package of the top task. The lock state overrides the
 * foreground test: with the keyguard up, a message is shown even while the app is in front.
 */
package com.misarel.gsp.android.notification.gcm;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misarel.gsp.android.notification.GspNotificationAgent;

import java.lang.reflect.Field;
import java.util.List;

public class GspGcmListenerService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// isLocked is checked last in both branches, so a locked screen always leads to
		// handleNotification being called.
		boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field field = null;
            try {
                // processState is read by reflection, looked up again for each message. If the
                // lookup fails, field stays null, the getInt below throws and is logged, and state
                // stays null, so no process counts as foreground.
                field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
            }
            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            Log.i("GcmNotification", "appList.size="+appList.size());
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                Log.i("GcmNotification", "app.importance="+app.importance);
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND  ) {
                    Log.i("GcmNotification", "app.importance="+app.importance);
                    Integer state = null;
                    try {
                        state = field.getInt(app);
                    } catch (Exception e) {
                        Log.e("GcmNotification",e.getMessage() , e);
                    }
                    // A process counts as the running app only if it has IMPORTANCE_FOREGROUND,
                    // its processState equals 2 and its process name equals this app's package
                    // name.
                    if (state != null && state.intValue() == 2) {
                        if (app.processName.equals(this.getApplicationInfo().packageName)) {

                            if(!isLocked){
                                Log.i("GcmNotification", "app is running........");
                                return;
                            }
                        }
                    }
                }
           }
        }else{
            Log.i("GcmNotification", "app is running....");
            // Only the single top task is fetched; a null or empty list falls through to posting
            // the notification.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                ActivityManager.RunningTaskInfo ri = list.get(0);
                if (ri.topActivity.getPackageName().equals(this.getApplicationInfo().packageName)) {
                    if(!isLocked){
                        Log.i("GcmNotification", "app is running, stop poll notification msg");
                        return;
                    }
                }
            }
        }

		Log.i("GcmNotification", "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.i("GcmNotification", "Message data payload: " + remoteMessage.getData());
		}

		if (remoteMessage.getNotification() != null) {
			Log.i("GcmNotification", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
		// The data map is passed unchanged, so the body, id, nid and src keys come straight from
		// the message payload.
		GspNotificationAgent.getInstance().handleNotification(getApplicationContext(), remoteMessage.getData());

	}
}
