/*
 * Covers the notification paths from end to end: push messages delivered to the FCM service, the
 * push token, notifications scheduled with alarms, the job services that handle fired alarms and
 * boot, and debug notifications. A message or fired alarm goes to MainActivity's native callbacks
 * when the app is active, and otherwise becomes a tray notification. Scheduled entries are stored
 * in the NotificationsHelper shared preferences keyed by dataId, so later calls can replace, read
 * or cancel them. Counters kept in the same preferences supply notification and alarm ids, and
 * results are read from the shadow notification and alarm managers, saved pending intents and the
 * recorded call text.
 */
package com.lorroro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, the push token, scheduled notifications, their alarms, boot and debug
 * notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule
    public TestApp app = new TestApp();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are shadows of the system services from the same context the helper uses, so they show
     * what the helper posted and armed.
     */
    private final ShadowNotificationManager tray = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    /**
     * Reads the arguments two at a time as key and value string extras; for example,
     * push("dataId", "42") yields dataId=42.
     */
    private static Intent push(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        return intent;
    }

    private static void deliver(Intent intent) {
        // startCommand makes the service handle the delivered intent once.
        Robolectric.buildService(FCMReceiver.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageGoesToTheActiveApp() {
        app.start();
        // snooze "true" becomes useSnooze 1 and a missing snooze becomes 0; event arrives as the
        // string "3" and is passed on as the integer 3.
        deliver(push("from", "sender", "title", "T", "body", "B", "dataId", "42", "event", "3", "snooze", "true"));
        app.assertCalled("MainActivity.onNotificationEvent(\"T\", \"B\", \"42\") event 3, useSnooze 1");
        deliver(push("title", "T", "body", "B", "dataId", "43", "event", "3"));
        app.assertCalled("MainActivity.onNotificationEvent(\"T\", \"B\", \"43\") event 3, useSnooze 0");
        // An active app gets only the callback, so nothing is posted to the tray.
        assertEquals(0, tray.size());
    }

    @Test
    public void pushMessageWithoutActiveAppPostsTrayNotificationWhoseSnoozeReachesTheApp() {
        // No activity is running, so this message becomes a tray notification on the app channel.
        deliver(push("title", "T", "body", "Pay DeadlineTime:1", "dataId", "42", "event", "3", "snooze", "true"));

        Notification notification = tray.getAllNotifications().get(0);
        assertEquals(NotificationsHelper.CHANNEL_ID, notification.getChannelId());
        // The tap intent carries dataId, event as an int and the full body; the snooze action is
        // the first action.
        Bundle tap = shadowOf(notification.contentIntent).getSavedIntent().getExtras();
        assertEquals("42", tap.getString("dataId"));
        assertEquals(3, tap.getInt("event"));
        assertEquals("Pay DeadlineTime:1", tap.getString("body"));
        assertEquals("Remind me", notification.actions[0].title);

        app.start(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        // Starting from the snooze action passes the body cut before DeadlineTime:, so "Pay
        // DeadlineTime:1" arrives as "Pay ", and the posted notification is removed.
        app.assertCalled("MainActivity.onNotificationAction(\"T\", \"Pay \", \"42\", \"\") event 3, useSnooze 1");
        assertEquals(0, tray.size());
    }

    @Test
    public void badPushMessagesAreRefused() {
        NotificationsHelper helper = NotificationsHelper.instance();
        // Each message is refused for its own reason: dataId is missing, event is not an integer,
        // or the scheduled flag is set while the message is handled as a push (the false
        // argument).
        Intent noDataId = push("event", "3", "snooze", "false");
        Intent eventNoInteger = push("dataId", "42", "event", "three", "snooze", "false");
        Intent scheduledFlagOnPush = push("dataId", "42", "event", "3", "snooze", "false", NotificationsHelper.EXTRA_SCHEDULED, "true");
        for (Intent bad : new Intent[] { noDataId, eventNoInteger, scheduledFlagOnPush })
            assertFalse(helper.handleFCMRemoteMessage(RuntimeEnvironment.getApplication(), new RemoteMessage(bad.getExtras()), false));
        assertEquals(0, tray.size());
    }

    @Test
    public void pushTokenReachesTheNativeSide() {
        MainActivity activity = app.start();
        // Two registrations each report the existing token.
        activity.registerGCMAsync();
        activity.registerGCMAsync();
        shadowOf(Looper.getMainLooper()).idle();
        String[] registered = app.text().split("native MainActivity.onGCMAlreadyRegistered\\(");
        // Three pieces mean two calls. Splitting a piece on quotes puts the token at index 1, so
        // both calls passed the same token.
        assertEquals(3, registered.length);
        assertEquals(registered[1].split("\"")[1], registered[2].split("\"")[1]);

        // A NEW_TOKEN intent to the same service reports its token as newly registered.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t2"));
        app.assertCalled("MainActivity.onGCMNewlyRegistered(\"t2\")");
    }

    @Test
    public void scheduleArmsAlarmReplacesSameDataIdAndCancelsWithWhenZero() {
        MainActivity activity = app.start();
        long when = System.currentTimeMillis() + 60000;
        assertTrue(activity.scheduleNotificationEvent(when, "T", "Pay DeadlineTime:1", "42", 3, true));
        // A second schedule for dataId 42 replaces the first entry. One alarm remains, at the
        // later time, with the new body and alarm id 2, the first value a fresh counter hands out,
        // kept from the replaced entry.
        assertTrue(activity.scheduleNotificationEvent(when + 1000, "T", "B", "42", 3, true));

        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
        assertEquals(1, armed.size());
        assertEquals(when + 1000, armed.get(0).getTriggerAtMs());
        NotificationData data = activity.getScheduledNotificationEventData("42");
        assertEquals("B", data.body);
        assertEquals(when + 1000, data.when);
        assertEquals(2, data.alarmId);

        // A time of 0 cancels: both the alarm and the stored entry are removed.
        assertTrue(activity.scheduleNotificationEvent(0, "T", "B", "42", 3, true));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(activity.getScheduledNotificationEventData("42"));

        // With notifications disabled, scheduling returns false and arms nothing.
        tray.setNotificationsEnabled(false);
        assertFalse(activity.checkNotificationsAvailable());
        assertFalse(activity.scheduleNotificationEvent(when, "T", "B", "43", 3, true));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmWithoutActiveAppPostsTrayNotificationAndDropsTheEntry() {
        // This schedules through the helper with no activity running, so the fired alarm posts to
        // the tray.
        NotificationsHelper.instance().schedule(context, System.currentTimeMillis() + 60000, "T", "Pay DeadlineTime:1", "42", 3, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = tray.getAllNotifications().get(0);
        // The tray text is the body cut at the marker, snooze false leaves no actions, and the
        // entry is removed once it has fired.
        assertEquals("Pay ", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification.actions);
        assertNull(NotificationsHelper.instance().getScheduledNotificationData(context, "42"));
    }

    @Test
    public void alarmWithActiveAppGoesThroughTheJobServiceToTheApp() {
        MainActivity activity = app.start();
        activity.scheduleNotificationEvent(System.currentTimeMillis() + 60000, "T", "B", "42", 3, false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // With an active app, firing the alarm enqueues work under the job id; the alarm's saved
        // intent is then handled by hand to run that work.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(NotificationsJobIntentService.JOB_ID));
        Robolectric.buildService(NotificationsJobIntentService.class).create().get()
                .onHandleWork(shadowOf(alarm.operation).getSavedIntent());
        app.assertCalled("MainActivity.onNotificationEvent(\"T\", \"B\", \"42\") event 3, useSnooze 0");
        assertEquals(0, tray.size());
        assertNull(activity.getScheduledNotificationEventData("42"));
    }

    @Test
    public void bootReArmsEveryStoredAlarm() {
        long when = System.currentTimeMillis() + 60000;
        NotificationsHelper.instance().schedule(context, when, "T", "B", "42", 3, false);
        NotificationsHelper.instance().schedule(context, when + 1, "T", "B", "43", 3, false);
        // Cancelling the alarms drops them but keeps the stored entries, which is what the boot
        // handler works from.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarmManager.cancel(alarm.operation);
        assertEquals(0, alarms.getScheduledAlarms().size());

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The boot broadcast enqueues MainJobIntentService, and handling it re-arms both stored
        // entries, each at its stored time.
        context.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(MainJobIntentService.JOB_ID));
        Robolectric.buildService(MainJobIntentService.class).create().get().onHandleWork(boot);

        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(when, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void debugNotificationsCarryTheOpenUrl() {
        app.start();
        NotificationsHelper.instance().makeDebugNotifications("T", "B", "42", 3, "https://example.com/x");
        // One call posts nine notifications, and each one's tap intent carries the same openurl.
        assertEquals(9, tray.size());
        for (Notification notification : tray.getAllNotifications())
            assertEquals("https://example.com/x", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("openurl"));

        // A single debug notification goes on the debug channel, separate from the app channel.
        NotificationsHelper.instance().makeDebugNotification("D", "B", context);
        assertEquals(10, tray.size());
        assertEquals(NotificationsHelper.DEBUG_CHANNEL_ID, tray.getAllNotifications().stream()
                .filter(n -> "D".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get().getChannelId());
    }

    @Test
    public void notificationAndAlarmIdsComeFromCountersThatWrap() {
        deliver(push("dataId", "1", "event", "3", "snooze", "true"));
        deliver(push("dataId", "2", "event", "3", "snooze", "false"));
        // request code 2, snooze 3, id 4; then request code 5, id 6
        assertNotNull(tray.getNotification(4));
        assertNotNull(tray.getNotification(6));
        // The snooze action's intent carries the id of its own notification, 4, which is how the
        // notification is found when the action is handled.
        assertEquals(4, shadowOf(tray.getNotification(4).actions[0].actionIntent).getSavedIntent().getIntExtra("notificationId", 0));

        // With the counter set to Integer.MAX_VALUE, the next values wrap around, so this push's
        // notification gets id 2 instead of a negative id.
        context.getSharedPreferences("NotificationsHelper", Context.MODE_PRIVATE).edit()
                .putInt("notificationId", Integer.MAX_VALUE).commit();
        deliver(push("dataId", "3", "event", "3", "snooze", "false"));
        assertNotNull(tray.getNotification(2));

        NotificationsHelper helper = NotificationsHelper.instance();
        long when = System.currentTimeMillis() + 60000;
        // Alarm ids come from a separate counter: "a" gets 2, the cancel for an unknown dataId
        // still uses 3, and "b" gets 4.
        helper.schedule(context, when, "T", "B", "a", 3, false);
        helper.schedule(context, 0, "T", "B", "unknown", 3, false);
        helper.schedule(context, when, "T", "B", "b", 3, false);
        assertEquals(2, helper.getScheduledNotificationData(context, "a").alarmId);
        assertEquals(4, helper.getScheduledNotificationData(context, "b").alarmId);
    }

    @Test
    public void unreadableStoredEntriesCountAsNoneAndAreOverwritten() {
        // An unreadable value under the stored-entries key reads as no entries, and the next
        // schedule writes a fresh set over it.
        context.getSharedPreferences("NotificationsHelper", Context.MODE_PRIVATE).edit()
                .putString("scheduled-notifications-data", "bm90IGEgbWFw").commit();
        NotificationsHelper helper = NotificationsHelper.instance();
        assertNull(helper.getScheduledNotificationData(context, "42"));
        helper.schedule(context, System.currentTimeMillis() + 60000, "T", "DeadlineTime:", "42", 3, false);
        // a body made only of the marker stays as it is
        assertEquals("DeadlineTime:", helper.getScheduledNotificationData(context, "42").body);
    }

    @Test
    public void scheduledFlagMustMatchThePath() {
        NotificationsHelper helper = NotificationsHelper.instance();
        Intent scheduled = push("dataId", "42", "event", "3", "snooze", "false", NotificationsHelper.EXTRA_SCHEDULED, "true");
        // A scheduled flag of "true" is accepted on the scheduled path (the true argument).
        assertTrue(helper.handleFCMRemoteMessage(RuntimeEnvironment.getApplication(), new RemoteMessage(scheduled.getExtras()), true));
        // a flag that is neither true nor false reads as false
        Intent unclear = push("dataId", "42", "event", "3", "snooze", "false", NotificationsHelper.EXTRA_SCHEDULED, "maybe");
        assertTrue(helper.handleFCMRemoteMessage(RuntimeEnvironment.getApplication(), new RemoteMessage(unclear.getExtras()), false));
        // Both accepted messages went to the tray.
        assertEquals(2, tray.size());

        // This intent to the receiver has event as the string "3" and no scheduled flag.
        Intent unflagged = new Intent(context, NotificationsIntentReceiver.class)
                .putExtra("dataId", "42").putExtra("event", "3");
        // It is refused on the scheduled path and accepted otherwise; once event is replaced by
        // the int 3, it is refused.
        assertFalse(helper.handleIntent(context, unflagged, true));
        assertTrue(helper.handleIntent(context, unflagged, false));
        assertFalse(helper.handleIntent(context, unflagged.putExtra("event", 3), false));
    }
}
