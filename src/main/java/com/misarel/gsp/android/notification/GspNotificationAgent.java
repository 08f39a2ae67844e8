/*
 * Shows incoming push messages as status-bar notifications and reports the push token to a server.
 * The constructor gets a message provider from the environment's bridge. Only when the dynamic
 * config allows it does the constructor register that provider and, for a GcmMessageProvider,
 * store the current Firebase token in GspLocalStorage. handleNotification reports a receive event
 * to GspDcAgent when the message has an id and body, then builds a notification whose tap opens
 * the app's launcher activity with the message fields as extras. registerGsp posts the token with
 * a short signature.
 */
package com.misarel.gsp.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.config.GspDynamicConfigManager;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.gcm.GcmMessageProvider;
import com.misarel.gsp.android.utils.HttpUtils;
import com.misarel.gsp.android.utils.SecretUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GspNotificationAgent {

    public enum TYPE {GCM, GCN}

	public GSPMessageProvider getMessageProvider() {
		return messageProvider;
	}

	private GSPMessageProvider messageProvider;

    public GspNotificationAgent(GspEnvironment environment) throws GspException {
        Log.d("GspNotification",">>>>>GspNotificationAgent(GspEnvironment environment) start >>>>>");
        // The provider is created and kept even when notifications are switched off, so destroy
        // and getMessageProvider still have an object to work on.
        messageProvider = environment.getBridge().createMessageProvider();
        String isOpen=GspDynamicConfigManager.getInstance().getAttribute("notification.is_open");
        // Only the text "true", in any letter case, turns registration on; a missing attribute or
        // any other value skips both registration and the token lookup.
        if(isOpen!=null && "true".equalsIgnoreCase(isOpen)){
            messageProvider.register(environment.getApplication());
            if(messageProvider instanceof GcmMessageProvider){
                try {
                    // Any exception from Firebase is printed and swallowed so construction still
                    // succeeds, and a null token leaves the stored value untouched.
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    Log.i("GcmNotification", "GspNotificationAgent(), GCM Token is " + refreshedToken);
                    if (refreshedToken!=null) {
                        GspLocalStorage.setStringValueByKey(environment.getApplication(), GspLocalStorage.KEY.gcm_notification_token, refreshedToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("GspNotification", ">>>>>GspNotificationAgent(GspEnvironment environment) end >>>>>");
        }
    }

    /**
     * Returns the agent held by the GspEnvironment singleton, so it is whatever that environment
     * built with the constructor above.
     */
    public static GspNotificationAgent getInstance() {
        return GspEnvironment.getInstance().getNotificationAgent();
    }

    public void destroy(Context context) {
        messageProvider.onDestroy(context);
    }

    /**
     * Reads the payload keys body, id, nid and src, any of which may be null; the notification is
     * posted in every case, even with a null body.
     */
    public void handleNotification(Context context, Map<String,String> data) {
        String msg = data.get("body");
        String id = data.get("id");
        String nid = data.get("nid");
        String src=data.get("src");

        // notification_receive_88
        if (id!=null && msg!=null && id.length() > 0 && msg.length() > 0) {
            Log.d("GspNotification", "start dc 88 point");
            Map<String, String> param = new HashMap<>();
            param.put("src",src);
            // The tracking key joins id and nid with an underscore: id "7" and nid "abcde12_x"
            // give "7_abcde12_x". Only src is sent as an extra parameter.
            GspDcAgent.getInstance().dcReceiveNotification_88(id + "_" + nid, param);
            Log.d("GspNotification", "end dc 88 point");
        }
        // 通知到通知栏
        generateNotification(context, msg, id, nid,src);
    }


    /**
     * Builds the status-bar entry whose tap reopens the app's launcher activity with the message
     * fields attached as extras.
     */
    private void generateNotification(Context context, String msg,String id, String nid,String src) {
        final int myIcon = GspMetaInfo.getIcon(context);
        final int mySmallIcon=R.drawable.smallicon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // putExtras below relies on a non-null intent, so a launcher activity is a precondition.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);

        //启动application 默认activity 并传值
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("nid", nid);
        bundle.putString("msg", msg);
        bundle.putString("src",src);
        notificationIntent.putExtras(bundle); // 把信息传递给主activity

        // The part of nid before the first "_" has five characters followed only by digits. For
        // example, "abcde12_x" gives "abcde12", then "12", so cid is 12. A missing or other nid
        // gives cid 0, and the notification is still shown.
        int cid=0;
        try {
            String str=nid.split("_")[0];
            cid=Integer.valueOf(str.substring(5));
        } catch (RuntimeException e) {
            // cid stays 0
        }

        // NEW_TASK is needed to start an activity from outside an activity context, and CLEAR_TOP
        // reuses a running launcher activity by finishing the activities above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // cid is both the PendingIntent request code and the notification id. Messages with the
        // same cid replace each other's notification, and FLAG_UPDATE_CURRENT swaps in the newest
        // extras; every message whose cid falls back to 0 shares one slot.
        PendingIntent contentIntent = PendingIntent.getActivity(context, cid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(GspMetaInfo.getAppName(context))
                .setContentText(msg)
                .setSmallIcon(mySmallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), myIcon))
                .setWhen(when)
                .setContentIntent(contentIntent);

        Notification notification = builder.build();
        // DEFAULT_ALL applies the system sound, vibration and lights, and FLAG_AUTO_CANCEL removes
        // the entry once the user taps it.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(cid, notification);
    }

    /**
     * Sends the push token to the server at pushUrl. The secret itself is not sent, only the
     * signature derived from it.
     */
    public void registerGsp(String pushUrl,String gspAppId, String gameUserId, String token,String secret ) {

        // The signature input joins app id, user id, token and secret in that order, and only the
        // first ten characters of its MD5 string are sent as s.
        String signSource = gspAppId + gameUserId + token +secret;
        String sign = SecretUtils.getMD5Str(signSource).substring(0,10);

        Map<String, String> params = new HashMap<>();
        params.put("a", gspAppId);
        params.put("u", gameUserId);
        params.put("t", token);
        params.put("s", sign);

        try {
            // The server reply is only logged. An IOException is also only logged, so callers get
            // no signal of success or failure.
            String result = HttpUtils.stringFromPost(pushUrl, params);
            Log.d("GcmNotification","GspNotificationSendToken registerGsp result="+result);
        } catch (IOException e) {
            Log.d("GcmNotification","IOException="+e.toString());
        }

    }
}
