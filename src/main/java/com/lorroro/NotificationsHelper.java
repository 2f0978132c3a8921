/*
 * Turns FCM data messages and alarm-broadcast intents into status-bar notifications, and schedules
 * future notifications through AlarmManager while keeping a stored copy of each pending one so it
 * can be re-armed later. Both entry points fill in defaults, validate the fields and pass them to
 * handleNotification. That method drops the stored record of a fired alarm, lets an active
 * MainActivity take the message, and otherwise posts a notification with an open action and an
 * optional snooze action. All state sits in one private SharedPreferences file: a notification-id
 * counter, an alarm-id counter and a Base64 Java-serialized map from alarm id to NotificationData.
 * Alarms deliver to NotificationsIntentReceiver, so the extras written by schedule and
 * rescheduleAll must match what handleIntent reads.
 */
package com.lorroro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class NotificationsHelper {

    //
    // Constants
    //

    // Push Notification fields
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";
    /**
     * Required in both handlers: a message without it is rejected, and schedule uses it to find an
     * existing alarm to replace.
     */
    public static final String EXTRA_DATA_ID = "dataId";
    public static final String EXTRA_EVENT_TYPE = "event";
    /**
     * Same key as EXTRA_EVENT_TYPE, so both names address one extra; its type depends on the
     * writer (int in handleNotification, String in schedule).
     */
    public static final String EXTRA_EVENT_TYPE_STR = "event";
    public static final String EXTRA_SNOOZE = "snooze";
    public static final String EXTRA_SNOOZE_STR = "snooze";
    /**
     * Epoch milliseconds; the handlers replace 0 with the current time, while schedule treats 0 as
     * a request to cancel.
     */
    public static final String EXTRA_WHEN = "when";

    // Snooze activity (internal)
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    /**
     * Carried only by scheduled alarm intents; it is both the PendingIntent request code and the
     * key of the stored NotificationData map.
     */
    public static final String EXTRA_ALARM_ID = "alarmId";
    public static final String EXTRA_OPEN_URL = "openurl";
    /**
     * Separates alarm-delivered messages from push messages; each handler rejects input whose flag
     * disagrees with its isScheduledMessage argument.
     */
    public static final String EXTRA_SCHEDULED = "is-scheduled-notification";

    public static final int INVALID_EVENT_TYPE = -1;
    /**
     * Shares the -1 value of INVALID_EVENT_TYPE.
     */
    public static final int INVALID_NOTIFICATION_ID = INVALID_EVENT_TYPE;
    public static final boolean MAKE_NOTIFICATION_FOR_ACTIVE_APP = true;

    //
    // Singleton
    //

    private static NotificationsHelper sInstance;
    public static NotificationsHelper instance() {
        return sInstance;
    }
    private NotificationsHelper() {
    }
    static {
        // Created eagerly when the class loads, so instance() never returns null and the
        // synchronized methods below all lock on this one object.
        sInstance = new NotificationsHelper();
    }

    //
    // Public Methods
    //

    public boolean handleFCMRemoteMessage(ContextWrapper contextWrapper, RemoteMessage remoteMessage, boolean isScheduledMessage) {

        // Returns false when the message is rejected, otherwise whatever handleNotification
        // returns; sender, recipient, id and type are read only for logging.
        Map<String, String> data = remoteMessage.getData();
        String from = remoteMessage.getFrom();
        String to = remoteMessage.getTo();
        String messageId = remoteMessage.getMessageId();
        String messageType = remoteMessage.getMessageType();

        Log.d (LOG_TAG, "==================FCM message=======================");
        Log.d (LOG_TAG, "  handleFCMRemoteMessage..." + from + "/" + to + "/" + messageId + "/" + messageType);
        Log.d (LOG_TAG, "  data:" + data.toString());
        Log.d (LOG_TAG, "---");

        // A push without the scheduled key is accepted either way; one carrying it must agree with
        // the caller, and a value other than "true"/"false" counts as false.
        if (data.containsKey(EXTRA_SCHEDULED))
        {
            if (stringToBool(data.get(EXTRA_SCHEDULED)) != isScheduledMessage)
                return false;
        }

        String fieldTitle = data.get(EXTRA_TITLE);
        if (fieldTitle == null)
            fieldTitle = "";
        String fieldBody = data.get(EXTRA_BODY);
        if (fieldBody == null)
            fieldBody = "";
        // Title and body fall back to empty strings, but a missing data id rejects the whole
        // message.
        String fieldDataId = data.get(EXTRA_DATA_ID);
        if (fieldDataId == null)
            return false;
        int eventType;
        try {
            // Integer.parseInt throws NumberFormatException for a missing (null) value too, so an
            // absent event type also returns false here.
            eventType = Integer.parseInt(data.get(EXTRA_EVENT_TYPE));
        }
        catch (NumberFormatException e)
        {
            Log.e (LOG_TAG, e.getMessage());
            return false;
        }
        // Anything other than a case-insensitive "true" or "false" logs an error and means no
        // snooze action.
        boolean snooze = stringToBool(data.get(EXTRA_SNOOZE));

        boolean whenInMessage = data.containsKey(EXTRA_WHEN);
        long when = 0;
        if (whenInMessage)
            when = Long.parseLong(data.get(EXTRA_WHEN));
        // An absent key or an explicit "0" both become the current time, which ends up as the
        // notification timestamp.
        if (0 == when)
            when = System.currentTimeMillis();

        Log.d (LOG_TAG, String.format("Parsed message: title: %s, body: %s, dataId: %s, event: %d, snooze: %b, when: %d",
                fieldTitle, fieldBody, fieldDataId, eventType, snooze, when));

        int alarmId = 0;
        if (isScheduledMessage)
        {
            // The alarm id is read only for scheduled messages; for pushes it stays 0 and
            // handleNotification never uses it.
            if (data.containsKey(EXTRA_ALARM_ID))
                alarmId = Integer.parseInt(data.get(EXTRA_ALARM_ID));
        }

        return handleNotification(contextWrapper, isScheduledMessage, fieldTitle, fieldBody, fieldDataId, eventType, snooze, when, alarmId);
    }


    /**
     * Intent-based twin of handleFCMRemoteMessage, fed by NotificationsIntentReceiver with alarm
     * intents built in schedule and rescheduleAll, which is why the field types below match what
     * those methods write.
     */
    public boolean handleIntent(Context context, Intent intent, boolean isScheduledMessage) {

        Log.d (LOG_TAG, "::handleIntent");

        // A missing flag reads as false, so an intent without it passes only when the caller
        // expects a push.
        boolean isSchedule = intent.getBooleanExtra(EXTRA_SCHEDULED, false);
        if (isSchedule != isScheduledMessage)
            return false;

        Log.d (LOG_TAG, String.format("%s message: %s", isScheduledMessage ? "Scheduled" : "Push", intent.getExtras().toString()));

        String fieldTitle = intent.getStringExtra(EXTRA_TITLE);
        if (fieldTitle == null)
            fieldTitle = "";
        String fieldBody = intent.getStringExtra(EXTRA_BODY);
        if (fieldBody == null)
            fieldBody = "";
        String fieldDataId = intent.getStringExtra(EXTRA_DATA_ID);
        if (fieldDataId == null)
            return false;
        int eventType;
        try {
            // schedule stores the event type as a String via Integer.toString, so getStringExtra
            // is needed here; an int-typed extra would read as null and be rejected.
            eventType = Integer.parseInt(intent.getStringExtra(EXTRA_EVENT_TYPE));
        }
        catch (NumberFormatException e)
        {
            Log.e (LOG_TAG, e.getMessage());
            return false;
        }
        // schedule writes the snooze flag with Boolean.toString; parseBoolean yields false for
        // null or any text other than "true" in any case.
        boolean snooze = Boolean.parseBoolean(intent.getStringExtra(EXTRA_SNOOZE));

        // Read as a long because schedule puts the raw long; 0 or a missing extra falls back to
        // now.
        long when = intent.getLongExtra(EXTRA_WHEN, 0);
        if (0 == when)
            when = System.currentTimeMillis();

        Log.d (LOG_TAG, String.format("Parsed message: title: %s, body: %s, dataId: %s, event: %d, snooze: %b, when: %d",
                fieldTitle, fieldBody, fieldDataId, eventType, snooze, when));

        int alarmId = 0;
        // Defaults to 0 when absent; the value names the stored record that handleNotification
        // deletes.
        if (isScheduledMessage)
            alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);

        return handleNotification(context, isScheduledMessage, fieldTitle, fieldBody, fieldDataId, eventType, snooze, when, alarmId);
    }

    /**
     * Keeps only the text before the first "DeadlineTime:" marker, e.g. "Pay rent DeadlineTime:
     * 18:00" gives "Pay rent ".
     */
    private String cleanNotificationBody(String body)
    {
        String [] split = body.split("DeadlineTime:");
        // The guard matters when the body holds nothing but markers: "DeadlineTime:".split(...)
        // drops its trailing empty strings and returns an empty array, so the body comes back
        // unchanged; a body without the marker yields a one-element array holding itself.
        if (split.length > 0)
        {
            body = split[0];
        }

        return body;
    }

    /**
     * Returns true once the message is shown either by MainActivity or as a posted notification;
     * an unparseable or missing stored record only logs and does not stop the notification.
     */
    private boolean handleNotification(Context context, boolean isScheduledMessage, String fieldTitle, String fieldBody, String fieldDataId, int eventType, boolean snooze, long when, int alarmId) {

        Log.d (LOG_TAG, "::handleNotification");

        //
        // Remove scheduled notification data
        //
        if (isScheduledMessage) {
            // The record is removed before display because the alarm has already fired; leaving it
            // would make rescheduleAll arm it again.
            try {
                boolean removed = removeScheduledNotificationData(context, alarmId);
                if (removed) {
                    Log.d(LOG_TAG, "Scheduled notification removed");
                } else {
                    Log.e(LOG_TAG, "Failed to remove scheduled notification");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        //
        // Try to fire notification from current active activity
        //

        MainActivity activity = MainActivity.getInstance();
        // An activity that exists but is not active falls through to the status bar just like a
        // missing one.
        if (activity == null)
            Log.d (LOG_TAG, "Handle message: activity is null");
        else if (!activity.isActive())
            Log.d (LOG_TAG, "Handle message: activity is not active");
        else {
            Log.d (LOG_TAG, "Handle message: activity is active");
            // If the activity declines the message (returns false), it is still posted as a
            // notification below.
            if (activity.handleNotification(fieldTitle, fieldBody, fieldDataId, eventType, snooze))
                return true;
        }

        //
        // Add notification to NotificationBar
        //

        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(fieldTitle)
                .setContentText(fieldBody)
                .setTicker(String.format("%s: %s", fieldTitle, fieldBody))
                .setWhen(when)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);

        // Pending intent to start the app
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(NotificationsHelper.class.getSimpleName(), Context.MODE_PRIVATE);

        // Ids come from the stored counter, which starts at 1 when unset, so the first id issued
        // is 2.
        int requestCode = sharedPreferences.getInt(PROPERTY_NOTIFICATION_ID, 1);
        requestCode = nextRequestCode(requestCode);
        // With snooze the three ids are consecutive, e.g. stored 5 gives request 6, snooze 7,
        // notification 8; without snooze the snooze id equals the request id, giving 6, 6 and 7.
        int snoozeRequestCode = requestCode;

        if (snooze)
            snoozeRequestCode = nextRequestCode(snoozeRequestCode);

        // The notification id is always one past the last PendingIntent request code, and the
        // counter is saved as this value, so the next call starts above every id used here.
        int masterNotificationId = snoozeRequestCode;
        masterNotificationId = nextRequestCode(masterNotificationId);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TITLE, fieldTitle);
        intent.putExtra(EXTRA_BODY, fieldBody);
        intent.putExtra(EXTRA_DATA_ID, fieldDataId);
        intent.putExtra(EXTRA_EVENT_TYPE, eventType);
        // Here the event type and snooze flag are int extras, unlike the String extras that
        // schedule puts on alarm intents.
        intent.putExtra(EXTRA_SNOOZE, 0);

        // Distinct request codes keep this PendingIntent from matching an earlier one, because
        // intent matching ignores extras and would otherwise reuse older extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(contentIntent);

        // Strip the DeadlineTime part from the body
        String cleanFieldBody = cleanNotificationBody (fieldBody);

        // Pending intent to snooze
        if (snooze)
        {
            Intent snoozeActivityIntent = new Intent(context, MainActivity.class);
            snoozeActivityIntent.putExtra(EXTRA_TITLE, fieldTitle);
            // The snooze action gets the body without its DeadlineTime part, while the open action
            // keeps the full body.
            snoozeActivityIntent.putExtra(EXTRA_BODY, cleanFieldBody);
            snoozeActivityIntent.putExtra(EXTRA_DATA_ID, fieldDataId);
            snoozeActivityIntent.putExtra(EXTRA_EVENT_TYPE, eventType);
            snoozeActivityIntent.putExtra(EXTRA_SNOOZE, 1);
            // Passes the id the notification is posted under, the same kind of id cancel(context,
            // id) takes.
            snoozeActivityIntent.putExtra(EXTRA_NOTIFICATION_ID, masterNotificationId);

            PendingIntent snoozeIntent = PendingIntent.getActivity(context, snoozeRequestCode, snoozeActivityIntent, PendingIntent.FLAG_ONE_SHOT);

            notificationBuilder.addAction(R.drawable.snooze_white, "Remind me", snoozeIntent);
        }

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating a channel whose id already
        // exists leaves it in place, so doing it on every call is harmless.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID);

        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelDescription = "LorroRo";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelDescription, importance);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Posting under the id just derived means a later notification never overwrites this one
        // until the counter wraps.
        notificationManager.notify(masterNotificationId, notificationBuilder.build());

        //
        // Store requestCode
        //

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, so a message handled right after this one reads the
        // advanced counter.
        editor.putInt(PROPERTY_NOTIFICATION_ID, masterNotificationId);
        editor.commit();

        Log.d (LOG_TAG, "Add notification to NotifacationBar completed");
        return true;
    }


    /**
     * Posts nine test notifications numbered 1 to 9 in the title, each with its own id from the
     * shared counter; it needs a live MainActivity as the context and returns false if there is
     * none.
     */
    public boolean makeDebugNotifications(String fieldTitle, String fieldBody, String fieldDataId, int eventType, String fieldUrl) {

        Log.d (LOG_TAG, "makeDebugNotifications...");

        // Runs for it = 1 through 9, so exactly nine notifications are posted when the activity
        // stays available.
        for (int it = 1; it < 10; it++)
        {
            MainActivity activity = MainActivity.getInstance();
            if (activity == null)
            {
                Log.d(LOG_TAG, "makeDebugNotifications / Handle message: activity is null");
                return false;
            }

            //
            // Add notification to NotificationBar
            //

            Context context = activity;
            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(fieldTitle + String.valueOf(it))
                    .setContentText(fieldBody + " " + fieldUrl)
                    .setTicker(String.format("%s: %s", fieldTitle, fieldBody))
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH);

            // Pending intent to start the app
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(NotificationsHelper.class.getSimpleName(), Context.MODE_PRIVATE);

            // Each round reads the counter saved by the previous round, so ids increase by one per
            // notification.
            int requestCode = sharedPreferences.getInt(PROPERTY_NOTIFICATION_ID, 1);
            requestCode = nextRequestCode(requestCode);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(EXTRA_TITLE, fieldTitle);
            intent.putExtra(EXTRA_BODY, fieldBody);
            intent.putExtra(EXTRA_DATA_ID, fieldDataId);
            intent.putExtra(EXTRA_EVENT_TYPE, eventType);
            intent.putExtra(EXTRA_SNOOZE, 0);
            // Only these debug notifications carry an open-url extra; the content text also shows
            // the URL after the body.
            intent.putExtra(EXTRA_OPEN_URL, fieldUrl);

            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentIntent(contentIntent);

            // Strip the DeadlineTime part from the body for the following notifications
            fieldBody = cleanNotificationBody(fieldBody);

            // Get an instance of the NotificationManager service
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Build the notification and issues it with notification manager

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(CHANNEL_ID);
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String channelDescription = "LorroRo";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelDescription, importance);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            // The request code doubles as the notification id here, unlike handleNotification,
            // which posts under a separate id.
            notificationManager.notify(requestCode, notificationBuilder.build());

            //
            // Store requestCode
            //

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Because fieldBody was cleaned after the first pass, only notification 1 keeps its
            // DeadlineTime text.
            editor.putInt(PROPERTY_NOTIFICATION_ID, requestCode);
            editor.commit();
        }

        Log.d (LOG_TAG, "makeDebugNotifications / Add notification to NotifacationBar completed");
        return true;
    }

    /**
     * Reports whether the user lets this app post notifications; a missing NotificationManager
     * counts as disabled.
     */
    public boolean checkNotificationsAvailable(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            return notificationManager.areNotificationsEnabled();
        }
        else {
            Log.d(LOG_TAG, "Can't get NotificationManager");
            return false;
        }
    }

    /**
     * Arms or replaces an exact-time alarm for dataId and keeps a stored copy so rescheduleAll can
     * restore it; a when of 0 cancels instead. Returns false only when notifications are disabled.
     */
    public boolean schedule(Context context, long when, String title, String body, String dataId, int eventType, boolean snoozable) {

        Log.d (LOG_TAG, String.format("Scheduling notification: when: %d, title: %s, body: %s, dataId: %s, event: %d, snoozable: %b",
                when, title, body, dataId, eventType, snoozable));

        //
        // Notifications enabled
        //
        if (!checkNotificationsAvailable(context)) {
            Log.d (LOG_TAG, "Can't schedule event (notifications disabled)");
            return false;
        }

        //
        // Get and increment alarmId
        //

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(NotificationsHelper.class.getSimpleName(), Context.MODE_PRIVATE);

        int alarmId = 0;
        // Reusing the alarm id of an existing record for the same dataId gives a matching
        // PendingIntent, so FLAG_UPDATE_CURRENT refreshes its extras and AlarmManager replaces the
        // old alarm instead of adding a second.
        NotificationData data = getScheduledNotificationData(context, dataId);
        if (data != null)
        {
            // If notification already exists - take its ID
            Log.d (LOG_TAG, "Scheduling notification: replacing a previously scheduled one");
            alarmId = data.alarmId;
        }
        else
        {
            // New ids come from a separate alarm counter, e.g. stored 4 gives alarm id 5, which is
            // saved at the end.
            alarmId = sharedPreferences.getInt(PROPERTY_ALARM_ID, 1);
            alarmId = nextRequestCode(alarmId);
        }

        // Strip the DeadlineTime part from the body
        String cleanFieldBody = cleanNotificationBody(body);

        //
        // Schedule using AlarmManager
        //

        Intent intent = new Intent(context, NotificationsIntentReceiver.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_BODY, cleanFieldBody);
        intent.putExtra(EXTRA_DATA_ID, dataId);
        // Stored as String to match the getStringExtra calls in handleIntent.
        intent.putExtra(EXTRA_EVENT_TYPE, Integer.toString(eventType));
        // Also a String, read back with Boolean.parseBoolean in handleIntent.
        intent.putExtra(EXTRA_SNOOZE, Boolean.toString(snoozable));
        intent.putExtra(EXTRA_WHEN, when);
        intent.putExtra(EXTRA_ALARM_ID, alarmId);
        intent.putExtra(EXTRA_SCHEDULED, true);

        // The alarm id is the request code, so each scheduled dataId owns its own broadcast
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // when == 0 cancels the alarm for this id; together with the record removal below and the
        // skipped store, that unschedules an existing dataId.
        if (when != 0) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
        else {
            Log.d (LOG_TAG, "alarmManager.cancel...");
            alarmManager.cancel(pendingIntent);
        }

        // The old record has the same alarm id as the new one, so it is removed before the new
        // record is put under that key.
        if (data != null) {
            // Reschedule, remove old
            try {
                removeScheduledNotificationData(context, alarmId);
                Log.d(LOG_TAG, "Schedule: REMOVE OK");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Put scheduled notification to storage
        if (when != 0) {
            // Stored with the cleaned body, matching the body extra on the alarm intent.
            try {
                addScheduledNotificationData(context, new NotificationData(title, cleanFieldBody, dataId, eventType, snoozable, when, alarmId));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Store changed alarmId id
        if (data == null) {
            // The counter only advances when a new alarm id was taken, so replacing an existing
            // alarm consumes no id.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(PROPERTY_ALARM_ID, alarmId);
            editor.commit();
        }

        Log.d (LOG_TAG, "schedule Ok");
        return true;
    }

    /**
     * Re-arms every stored alarm with the same extras and request code that schedule used, since
     * alarms held by AlarmManager do not persist on their own; returns false only if loading
     * throws.
     */
    public boolean rescheduleAll(Context context)
    {
        Log.d (LOG_TAG, "Rescheduling notifications");

        HashMap<Integer, NotificationData> scheduledNotifications;
        try {
            scheduledNotifications = getScheduledNotificationsData(context);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for(Map.Entry<Integer, NotificationData> item: scheduledNotifications.entrySet()) {
            NotificationData notification = item.getValue();

            Log.d (LOG_TAG, String.format("Rescheduling notification: title: %s, body: %s, dataId: %s, event: %d, snoozable: %b, when: %d",
                    notification.title, notification.body, notification.dataId, notification.eventType, notification.snoozable, notification.when));

            Intent intent = new Intent(context, NotificationsIntentReceiver.class);
            intent.putExtra(EXTRA_TITLE, notification.title);
            intent.putExtra(EXTRA_BODY, notification.body);
            intent.putExtra(EXTRA_DATA_ID, notification.dataId);
            intent.putExtra(EXTRA_EVENT_TYPE, Integer.toString(notification.eventType));
            intent.putExtra(EXTRA_SNOOZE, Boolean.toString(notification.snoozable));
            intent.putExtra(EXTRA_WHEN, notification.when);
            intent.putExtra(EXTRA_ALARM_ID, notification.alarmId);
            intent.putExtra(EXTRA_SCHEDULED, true);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification.alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Records stay stored until their alarm fires and handleNotification removes them, so
            // every pending entry is re-armed here.
            alarmManager.set(AlarmManager.RTC_WAKEUP, notification.when, pendingIntent);
        }

        Log.d (LOG_TAG, "Notifications rescheduled");
        return true;
    }


    /**
     * Posts one test notification on the debug channel with no extras on its open intent.
     */
    public void makeDebugNotification (String fieldTitle, String fieldBody, Context context) {

        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(fieldTitle)
                .setContentText(fieldBody)
                .setTicker(String.format("%s: %s", fieldTitle, fieldBody))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);

        // Pending intent to start the app
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(NotificationsHelper.class.getSimpleName(), Context.MODE_PRIVATE);

        int requestCode = sharedPreferences.getInt(PROPERTY_NOTIFICATION_ID, 1);
        requestCode = nextRequestCode(requestCode);
        int snoozeRequestCode = requestCode;
        // The counter moves forward by two: the first value is the request code, the second the
        // notification id that is then saved.
        snoozeRequestCode = nextRequestCode(snoozeRequestCode);

        Intent intent = new Intent(context, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(contentIntent);

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(DEBUG_CHANNEL_ID);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelDescription = "LorroRoDebug";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel debugChannel = new NotificationChannel(DEBUG_CHANNEL_ID, channelDescription, importance);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(debugChannel);
            }
        }

        // Posts under the second id, e.g. stored 10 gives request 11 and notification 12, and 12
        // is saved.
        notificationManager.notify(snoozeRequestCode, notificationBuilder.build());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PROPERTY_NOTIFICATION_ID, snoozeRequestCode);
        editor.commit();
    }

    /**
     * Removes the posted notification with this id, such as the id handed to the snooze action.
     */
    public void cancel(Context context, int id) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(id);
    }

    /**
     * Linear scan of the stored map for the first record whose dataId equals the argument; returns
     * null when none matches or loading fails.
     */
    public synchronized NotificationData getScheduledNotificationData(Context context, String dataId)
    {
        Log.d (LOG_TAG, "NotificationsHelper.getScheduledNotificationData: " + dataId);
        HashMap<Integer, NotificationData> scheduledNotifications;
        try {
            scheduledNotifications = getScheduledNotificationsData(context);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Map iteration order is unspecified, so if two records shared a dataId the one returned
        // is not fixed.
        for(HashMap.Entry<Integer, NotificationData> item: scheduledNotifications.entrySet()) {
            NotificationData notification = item.getValue();
            if (notification.dataId.equals(dataId))
            {
                return notification;
            }
        }

        Log.d (LOG_TAG, "NotificationsHelper.getScheduledNotificationData: NOT FOUND");
        return null;
    }

    //
    // Internal Methods
    //

    private synchronized HashMap<Integer, NotificationData> getScheduledNotificationsData(Context context)
    {
        // Synchronized wrapper; the do* helpers below lock nothing themselves and are reached only
        // through synchronized methods, and the reentrant monitor allows the nested call from
        // getScheduledNotificationData.
        return doGetScheduledNotificationsDataNothrow(context);
    }

    /**
     * Read-modify-write of the whole stored map, done under the instance lock so concurrent add
     * and remove calls do not overwrite each other.
     */
    private synchronized boolean addScheduledNotificationData(Context context, NotificationData data) throws IOException, ClassNotFoundException {
        HashMap<Integer, NotificationData> scheduledNotifications = doGetScheduledNotificationsDataNothrow(context);

        // Add new notification
        scheduledNotifications.put(data.alarmId, data);

        // Store
        doSetScheduledNotificationsData(context, scheduledNotifications);
        return true;
    }

    private synchronized boolean removeScheduledNotificationData(Context context, int alarmId) throws IOException, ClassNotFoundException {
        // An unreadable stored map loads as empty, so writing it back here replaces the unreadable
        // value with an empty map.
        HashMap<Integer, NotificationData> scheduledNotifications = doGetScheduledNotificationsDataNothrow(context);
        // Returns true only when a record existed for this alarm id; a missing one still rewrites
        // the map unchanged.
        NotificationData oldData = scheduledNotifications.remove(alarmId);
        doSetScheduledNotificationsData(context, scheduledNotifications);
        return oldData != null;
    }
    /**
     * Any load failure, such as corrupt Base64 or a class mismatch on deserialization, becomes an
     * empty map after logging the stack trace.
     */
    private HashMap<Integer, NotificationData> doGetScheduledNotificationsDataNothrow(Context context) {
        HashMap<Integer, NotificationData> scheduledNotifications;
        try {
            scheduledNotifications = doGetScheduledNotificationsData(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            scheduledNotifications = new HashMap<>();
        }
        return scheduledNotifications;
    }

    /**
     * Reverses doSetScheduledNotificationsData: the preference string is Base64 decoded, then read
     * back as a Java-serialized HashMap keyed by alarm id.
     */
    private HashMap<Integer, NotificationData> doGetScheduledNotificationsData(Context context) throws IOException, ClassNotFoundException
    {
        // Load the map
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(NotificationsHelper.class.getSimpleName(), Context.MODE_PRIVATE);
        // An unset key means nothing has been scheduled yet and gives an empty map.
        String serialized = sharedPreferences.getString(PROPERTY_SCHEDULED_NOTIFICATIONS_DATA, null);

        HashMap<Integer, NotificationData> scheduledNotifications;

        if (serialized == null)
        {
            scheduledNotifications = new HashMap<>();
        }
        else
        {
            // An empty stored string is logged as an error but also yields an empty map rather
            // than a deserialization attempt.
            if (serialized.isEmpty()) {
                Log.e(LOG_TAG, "serialized.isEmpty(): " + serialized);
                scheduledNotifications = new HashMap<>();
            } else {
                // The cast is unchecked; a stored object of another type fails with
                // ClassCastException, which the no-throw wrapper turns into an empty map.
                @SuppressWarnings("unchecked")
                HashMap<Integer, NotificationData> result = (HashMap<Integer, NotificationData>) new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(serialized.getBytes()), Base64.DEFAULT))
                        .readObject();
                if (result != null) {
                    scheduledNotifications = result;
                } else {
                    Log.e(LOG_TAG, "Cannot deserialize the result");
                    scheduledNotifications = new HashMap<>();
                }
            }
        }

        return scheduledNotifications;
    }

    /**
     * Serializes the whole map with Java serialization, Base64 encodes it and stores it as one
     * string, replacing the previous value.
     */
    private void doSetScheduledNotificationsData(Context context, HashMap<Integer, NotificationData> scheduledNotifications) throws IOException, ClassNotFoundException
    {
        ByteArrayOutputStream objectOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream(objectOutputStream);
        // NotificationData must be Serializable for this write to succeed; otherwise it throws and
        // the caller only logs it.
        objectStream.writeObject(scheduledNotifications);
        objectStream.close();
        byte[] serializedObject = objectOutputStream.toByteArray();
        objectOutputStream.close();

        ByteArrayOutputStream base64ByteArrayOutputStream = new ByteArrayOutputStream();
        // Base64.DEFAULT adds line breaks; decoding with the same flag in
        // doGetScheduledNotificationsData accepts them.
        Base64OutputStream base64Stream = new Base64OutputStream(base64ByteArrayOutputStream, Base64.DEFAULT);
        base64Stream.write(serializedObject);
        base64Stream.close();
        base64ByteArrayOutputStream.close();

        // Base64 output is ASCII, so the platform default charset reproduces it unchanged.
        String serialized = new String(base64ByteArrayOutputStream.toByteArray());

        // Store
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(NotificationsHelper.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PROPERTY_SCHEDULED_NOTIFICATIONS_DATA, serialized);

        // commit writes synchronously before returning, so the next load under the lock sees this
        // map.
        editor.commit();
    }

    /**
     * Strict parser: only "true" or "false" in any letter case are accepted, e.g. "TRUE" gives
     * true; null, "1" or "yes" log an error and give false.
     */
    private static boolean stringToBool (String sBool)
    {
        boolean ok = "true".equalsIgnoreCase(sBool) || "false".equalsIgnoreCase(sBool);
        if (!ok)
        {
            Log.e (LOG_TAG, "Cannot convert string to bool: " + sBool);
            return false;
        }

        return Boolean.valueOf(sBool);
    }

    /**
     * Advances an id counter by one and wraps Integer.MAX_VALUE to 1, so ids stay positive and
     * never reach 0 or negative values.
     */
    private int nextRequestCode(int requestCode)
    {
        if (requestCode == Integer.MAX_VALUE)
        {
            return 1;
        }

        return requestCode + 1;
    }


    //
    // Constants
    //
    private static final String PROPERTY_NOTIFICATION_ID = "notificationId";
    public static final String CHANNEL_ID = "main_notification_channel";
    public static final String DEBUG_CHANNEL_ID = "debug_notification_channel";
    /**
     * Counter for alarm ids, separate from the notification-id counter, in the same preferences
     * file named after this class.
     */
    private static final String PROPERTY_ALARM_ID = "alarmId";

    /**
     * Holds the Base64 text of the serialized map of pending scheduled notifications.
     */
    private static final String PROPERTY_SCHEDULED_NOTIFICATIONS_DATA = "scheduled-notifications-data";

    // Log
    private static final String LOG_TAG = "NotificationsHelper";}
