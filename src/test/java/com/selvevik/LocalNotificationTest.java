/*
 * Checks LocalNotification against Robolectric's AlarmManager and NotificationManager shadows.
 * setUp gives each test a fresh activity as UnityPlayer.currentActivity, plus the shadow of its
 * alarm service, from which the tests read the alarms that were set. Dated alarms are told apart
 * by the request code of their PendingIntent, while the delayed overload always uses code 0.
 * Firing an alarm means sending its PendingIntent and idling the main looper, which delivers the
 * broadcast to AlarmReceiver; the notifications it posts are then read back.
 */
package com.selvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selvevik.gcmbind.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Formats now plus the given seconds in the MM/dd/yyyy HH:mm:ss form that registNotification
     * parses, in the default time zone. seconds * 1000L is computed as a long, and negative
     * seconds give a past time.
     */
    private static String inSeconds(int seconds) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    /**
     * The code that LocalNotification passed when it made the alarm's PendingIntent, which is how
     * alarms are matched to registrations.
     */
    private static int requestCode(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getRequestCode();
    }

    @Test
    public void registAtAFutureTimeSetsAnAlarmForItUnderTheCode() throws Exception {
        String when = inSeconds(3600);
        // Returns true because an alarm was set, under code 7.
        assertTrue(LocalNotification.instance().registNotification("Title", "Ticker", when, true, 7));
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm wakes the device, and its trigger time is the parsed date to the millisecond.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(when).getTime(), alarm.getTriggerAtMs());
        assertEquals(7, requestCode(alarm));
    }

    @Test
    public void registAtAPastOrUnparsableTimeSetsNothing() {
        // A time one minute in the past and a string SimpleDateFormat cannot parse both return
        // false, and neither sets an alarm.
        assertFalse(LocalNotification.instance().registNotification("Title", "Ticker", inSeconds(-60), true, 1));
        assertFalse(LocalNotification.instance().registNotification("Title", "Ticker", "tomorrow", true, 2));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void registWithADelayReplacesTheLastDelayedAlarm() {
        LocalNotification.instance().registNotification("Title", "Ticker", "first", 60, false);
        LocalNotification.instance().registNotification("Title", "Ticker", "second", 120, false);
        // Both delayed alarms use request code 0, so the second replaces the first and one alarm
        // remains, 120 s from now. The 2000 ms tolerance covers the time between the call and the
        // check.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(0, requestCode(alarm));
        assertEquals(System.currentTimeMillis() + 120000, alarm.getTriggerAtMs(), 2000);
        assertEquals("second", shadowOf(alarm.operation).getSavedIntent().getStringExtra("contentText"));
    }

    @Test
    public void unregistCancelsOnlyAnAlarmThatWasSet() {
        LocalNotification.instance().registNotification("Title", "Ticker", inSeconds(3600), false, 5);
        // Code 6 was never set, so the call returns false. After 5 is cancelled, the same call for
        // 5 returns false again.
        assertFalse(LocalNotification.instance().unregistNotification(6));
        assertTrue(LocalNotification.instance().unregistNotification(5));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(LocalNotification.instance().unregistNotification(5));
    }

    @Test
    public void unregistAllCancelsEachListedCode() {
        LocalNotification.instance().registNotification("Title", "Ticker", inSeconds(3600), false, 3);
        LocalNotification.instance().registNotification("Title", "Ticker", inSeconds(3600), false, 4);
        // Codes come as one comma-separated string, so "3,4" cancels both.
        LocalNotification.instance().unregistAllNotification("3,4");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachFiredAlarmPostsItsNotification() throws Exception {
        LocalNotification.instance().registNotification("Title", "Ticker", inSeconds(3600), true, 8);
        // send() fires the broadcast, and idle() delivers it to AlarmReceiver on the main looper.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5); // a later time, so its own notification id
        LocalNotification.instance().registNotification("Quiet", "Ticker", inSeconds(3600), false, 9);
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // The order of getAllNotifications is not relied on; the notification with sound is found
        // by its ticker text.
        int first = "Title".equals(posted.get(0).tickerText) ? 0 : 1;
        Notification loud = posted.get(first);
        assertEquals("Title", loud.tickerText);
        // The first argument of registNotification becomes both the ticker and the content text,
        // and the second becomes the title.
        assertEquals("Ticker", loud.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Title", loud.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_SOUND, loud.defaults & Notification.DEFAULT_SOUND);
        assertEquals("Quiet", posted.get(1 - first).tickerText);
        assertEquals(0, posted.get(1 - first).defaults & Notification.DEFAULT_SOUND);
        // AlarmReceiver takes the small icon from the application info, which here resolves to
        // R.drawable.ic_launcher.
        assertEquals(R.drawable.ic_launcher, loud.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, loud.flags & Notification.FLAG_AUTO_CANCEL);
        // The tap intent opens the launcher activity of this package.
        Intent tap = shadowOf(loud.contentIntent).getSavedIntent();
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(activity.getPackageName(), tap.getPackage());
    }
}
