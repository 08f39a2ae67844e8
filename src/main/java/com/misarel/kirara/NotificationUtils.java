/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast comes
 * back to this receiver. register, cancel and cancelAll need FacebookActivity.getInstance to be
 * non-null and do nothing but log a warning when it is not. Each alarm is a broadcast
 * PendingIntent whose request code is the caller's id and whose action is
 * "com.misarel.kirara.NotificationUtils", so rebuilding one with the same id and action addresses
 * the same alarm. onReceive builds a notification titled with the app_name string, using an icon
 * found by resource name, and a tap on it reopens FacebookActivity.
 */
package com.misarel.kirara;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class NotificationUtils extends BroadcastReceiver {

    /**
     * Channel used on Android O and later; onReceive creates it right before each notify.
     */
    private static final String CHANNEL_ID = "EStarsChannelId";

    /**
     * In-memory list of scheduled alarms, used by cancelAll; it is static, so it is empty again in
     * a new process.
     */
    private static List<PendingIntent> idList = new ArrayList<PendingIntent>();

    public static void cancel(int id) {


        Context activity = FacebookActivity.getInstance();

        if (activity == null) {
            Log.w("Unity", "android NotificationUtils activity is null");
        } else {
            try {
                Intent intent = new Intent(activity, NotificationUtils.class);
                intent.putExtra("id", id);
                intent.setAction("com.misarel.kirara.NotificationUtils");

                // Rebuilt with the same id and action as in register, which is how this
                // PendingIntent matches the scheduled alarm; extras play no part in that match.
                PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                manager.cancel(sender);

                // ret is false when this process never added that alarm to idList, e.g. after a
                // restart, but the AlarmManager cancel above still applies.
                boolean ret = idList.remove(sender);
                Log.d("Unity", "cancel alarm id:" + id + " " + sender + "  ret:" + ret);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Unity", "cancel alarm:" + id + "\n" + e.getMessage());
            }
        }
    }

    private static void removeFromIdList(PendingIntent sender) {
    }

    /**
     * Cancels alarms, not notifications that are already shown; FacebookActivity.onResume clears
     * those separately.
     */
    public static void cancelAll() {
        Context activity = FacebookActivity.getInstance();

        if (activity == null) {
            Log.w("Unity", "android NotificationUtils activity is null");
        } else {
            AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            for(Iterator<PendingIntent> iter = idList.iterator(); iter.hasNext();) {
                try
                {
                    PendingIntent intent = iter.next();
                    manager.cancel(intent);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            idList.clear();

            // Also rebuilds and cancels ids 1 to 20, which covers alarms that idList lost, such as
            // after a process restart; alarms with other ids that are not in idList stay
            // scheduled.
            for (int id = 1; id <= 20; id++) {
                Intent intent = new Intent(activity, NotificationUtils.class);
                intent.putExtra("id", id);
                intent.setAction("com.misarel.kirara.NotificationUtils");

                PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                manager.cancel(sender);
            }

        } //if

    } // cancelAll()

    /**
     * unix_time is either a delay in seconds or an absolute epoch time in seconds, told apart as
     * shown below; a dailyRepeatFlag above 0 makes the alarm repeat every day.
     */
    public static void register(String message, int unix_time, int id, int dailyRepeatFlag) {
        Log.d("Unity", "register notify " + message + " time:" + unix_time + " id:" + id + " repeat:" + dailyRepeatFlag);


        Context activity = FacebookActivity.getInstance();

        if (activity == null) {
            Log.w("Unity", "android NotificationUtils activity is null");
        } else {
            Intent intent = new Intent(activity, NotificationUtils.class);
            intent.putExtra("id", id);
            intent.putExtra("message", message);
            intent.putExtra("dailyRepeatFlag", dailyRepeatFlag);
            intent.setAction("com.misarel.kirara.NotificationUtils");


            // FLAG_UPDATE_CURRENT puts the new message and flag into any existing PendingIntent
            // with this id.
            PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);


            // Any alarm already set with this id is cancelled first, so registering an id again
            // replaces it instead of adding a second one.
            manager.cancel(sender);
            idList.remove(sender);

            if (dailyRepeatFlag > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                // For daily alarms unix_time is always taken as a delay: 3600 fires one hour from
                // now and then every INTERVAL_DAY after that.
                calendar.setTimeInMillis(System.currentTimeMillis() + unix_time * 1000L);

                manager.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY,
                        sender);
                idList.add(sender);
            } else {
                // A value earlier than a day before now is taken as a delay, e.g. 3600 becomes
                // 3,600,000 ms, far below any current time minus one day, so the alarm fires in
                // one hour.
                if (unix_time * 1000L < System.currentTimeMillis() - AlarmManager.INTERVAL_DAY) {
                    long alarmTime = System.currentTimeMillis() + unix_time * 1000L;
                    manager.set(AlarmManager.RTC_WAKEUP,
                            alarmTime,
                            sender);
                    idList.add(sender);
                } else if (unix_time * 1000L > System.currentTimeMillis()) {
                    manager.set(AlarmManager.RTC_WAKEUP,
                            unix_time * 1000L,
                            sender);
                    idList.add(sender);
                }
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d("Unity", "[Notification] onReceive " + intent.getAction());
            // Only broadcasts with this class's action are handled; anything else is ignored.
            if ("com.misarel.kirara.NotificationUtils".equals(intent.getAction())) {

                try {
                    String message = intent.getStringExtra("message");
                    int id = intent.getIntExtra("id", 0);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // 點擊通知時轉移內容的intent
                    Intent notifyIntent = new Intent(context,
                            FacebookActivity.class);

                    // 設定點擊通知後要開啟單元
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Tapping reopens the existing FacebookActivity (CLEAR_TOP | SINGLE_TOP)
                    // instead of stacking a new one. The notification id is the request code, so
                    // each notification has its own PendingIntent, and ONE_SHOT lets it fire once.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, id, notifyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                    Resources res = context.getResources();

                    int iconId = this.getIconId(context);
                    Bitmap largeIcon = this.getLargeIcon(context);
                    // The title comes from the app_name string looked up by name in the running
                    // package.
                    int title_id = res.getIdentifier(
                            "app_name", "string", context.getPackageName());
                    //然後開始打造要推顯的通知訊息了~
                    String applicationName = context.getString(title_id);

                    Notification.Builder builder = new Notification.Builder(context);


                    // On O and later the builder is tied to CHANNEL_ID; both branches then share
                    // the icon setup, and the text set again below applies in either case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setSmallIcon(iconId);
                        if (largeIcon != null) {
                            builder.setLargeIcon(largeIcon);
                        }
                        builder.setChannelId(CHANNEL_ID);
                    } else {
                        builder.setSmallIcon(iconId);
                        if (largeIcon != null) {
                            builder.setLargeIcon(largeIcon);
                        }
                        builder.setContentText(message);
                    }

                    builder.setContentTitle(applicationName);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setAutoCancel(true);
                    builder.setContentText(message);
                    builder.setContentIntent(contentIntent);
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


                    Notification notification = null;
                    // build() exists from Jelly Bean on; older versions use the deprecated
                    // getNotification().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification = builder.build();
                    } else {
                        notification = builder.getNotification();
                    }


                    // Creating a channel that already exists is allowed, so this can run on every
                    // broadcast; it runs before notify, so the channel exists when the
                    // notification is posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                                "EStarsChannel", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }


                    // Posting again with the same id replaces the earlier notification with that
                    // id.
                    notificationManager.notify(id, notification);
                    Log.d("Unity", "[Notification] add a message id:" + id);

                    // A one-time alarm is cancelled (only while a FacebookActivity is held); a daily
                    // one keeps repeating.
                    if (intent.getIntExtra("dailyRepeatFlag", 0) <= 0) {
                        cancel(id);
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing app_name string, is logged and no
                    // notification is shown.
                    Log.e("Unity", "onReceive Notification Error!" + e.getMessage());
                }
            }
        }
    }

    /**
     * Finds the small icon: before Lollipop the app_icon drawable is used if present; otherwise
     * the "smallicon" drawable, then the app_icon field of the package's R$drawable class through
     * reflection. Any failure returns 0.
     */
    private int getIconId(Context context) {
        int iconId = 0;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iconId = this.getLargeIconId(context);
                if (iconId != 0) {
                    return iconId;
                }
            }
            String iconName = "smallicon";
            iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (iconId == 0) {
                Log.e("Unity", "Notification icon file: " + iconName + " is not exist.");
                Class drawable = Class.forName(context.getPackageName() + ".R$drawable");
                Field field = drawable.getField("app_icon");
                iconId = field.getInt(drawable);
            }
        }
        catch (Throwable t) {
            Log.e("Unity", "Notification icon file: " + t, t);
            iconId = 0;
        }
        return iconId;
    }

    /**
     * Returns the resource id of the drawable named "app_icon" in the running package, or 0 when
     * it is missing or the lookup throws.
     */
    private int getLargeIconId(Context context) {
        int iconId = 0;

        try {
            String iconName = "app_icon";
            iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (iconId == 0) {
                Log.e("Unity", "Notification large icon file: " + iconName + " is not exist.");
            }
        }
        catch (Throwable t) {
            Log.e("Unity", "Notification large icon file: " + t, t);
            iconId = 0;
        }

        return iconId;
    }

    /**
     * Decodes app_icon as a bitmap only on Lollipop and later; on older versions, or when the icon
     * is missing or decoding fails, it returns null and onReceive sets no large icon.
     */
    private Bitmap getLargeIcon(Context context) {
        Bitmap largeIconBmp = null;

        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                int iconId = getLargeIconId(context);
                if (iconId != 0)
                {
                    largeIconBmp = BitmapFactory.decodeResource(context.getResources(), iconId);
                }
            }


        }
        catch (Throwable t) {
            Log.e("Unity", "Notification large icon file: " + t, t);
        }
        return largeIconBmp;
    }

}
