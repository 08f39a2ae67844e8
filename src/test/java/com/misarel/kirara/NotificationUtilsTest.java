/*
 * Tests NotificationUtils. register schedules an alarm for each id unless its time has already
 * passed, and a last argument of 1 repeats it daily. Firing an alarm posts a notification titled
 * "Kirara" under that id. Pausing and resuming the activity cancels every alarm and clears every
 * notification.
 */
package com.misarel.kirara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.misarel.gsp.android.GspTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class NotificationUtilsTest extends GspTestBase {

    @Test
    public void alarmsAreRegisteredCancelledPostedAndClearedOnResume() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // 3600 and 60 fire at now plus that many seconds, while an epoch-seconds value a minute in
        // the past schedules nothing, which leaves 2 alarms.
        NotificationUtils.register("Come back", 3600, 5, 0);
        NotificationUtils.register("Daily bonus", 60, 6, 1);
        NotificationUtils.register("Already past", (int) (now / 1000) - 60, 7, 0);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // The daily alarm is found by its 86400000 ms interval; trigger times are checked
            // within 5 s of the expected time.
            if (alarm.interval == 24 * 60 * 60 * 1000) {
                daily = alarm;
                assertEquals(now + 60_000, alarm.triggerAtTime, 5000);
            } else {
                assertEquals(now + 3_600_000, alarm.triggerAtTime, 5000);
            }
        }

        // Cancelling by id removes only that alarm.
        NotificationUtils.cancel(5);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        shadowOf(alarms).fireAlarm(daily);
        idleMain();
        Notification posted = shadowOf(notifications).getNotification(6);
        assertEquals("Kirara", shadowOf(posted).getContentTitle());
        assertEquals("Daily bonus", shadowOf(posted).getContentText());
        // Firing a repeating alarm leaves it scheduled.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        NotificationUtils.register("Come back", 3600, 5, 0);
        // Resuming clears the alarm registered again just before, along with the posted
        // notification.
        controller.pause().resume();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
