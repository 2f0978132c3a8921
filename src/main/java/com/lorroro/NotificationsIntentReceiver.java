/*
 * Receives the alarm broadcasts set up by NotificationsHelper.schedule and rescheduleAll. When
 * MainActivity is running and active it queues the intent on NotificationsJobIntentService;
 * otherwise, or if queuing throws, it passes the intent to NotificationsHelper.handleIntent as a
 * scheduled message, and the broadcast result code records whether either path took it.
 */
package com.lorroro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d (LOG_TAG, "::onReceive");

        boolean intentHandled = false;
        MainActivity mainActivity = MainActivity.getInstance();

        if (mainActivity == null)
            Log.d(LOG_TAG, "  MainActivity == null");
        else if (!mainActivity.isActive())
            Log.d(LOG_TAG, "  MainActivity is not active");
        else
            Log.d(LOG_TAG, "  MainActivity is active");

        // Queuing is only tried for an active activity; an existing but inactive one takes the
        // direct path below.
        if (mainActivity != null && mainActivity.isActive())
        {
            try {
                Log.d (LOG_TAG, "call JobIntentService.enqueueWork...");
                NotificationsJobIntentService.enqueueWork(context, intent);
                intentHandled = true;
            }
            catch (Exception e) {
                Log.d (LOG_TAG, "EXCEPTION: Error starting service from receiver: " + e.getMessage());
            }
        }

        // Also reached when enqueueWork throws, so the alarm is still handled directly; a rejected
        // intent leaves intentHandled false.
        if (!intentHandled) {
            Log.d (LOG_TAG, "call tryHandleScheduledNotificationIntent...");
            try {
                if (tryHandleScheduledNotificationIntent(context, intent)) {
                    Log.d (LOG_TAG, "  ScheduledNotificationIntent handled");
                    intentHandled = true;
                }
            }
            catch (Exception e)
            {
                Log.d (LOG_TAG, "EXCEPTION:" + e.getMessage());
                Log.d (LOG_TAG, "->Intent: " + intent.toString());
            }
        }

        // RESULT_OK means the intent was queued or handled, RESULT_CANCELED means neither path
        // took it.
        if (intentHandled)
        {
            setResultCode(Activity.RESULT_OK);
        }
        else
        {
            setResultCode(Activity.RESULT_CANCELED);
        }

        Log.d(LOG_TAG, "onReceive completed " + (intentHandled ? "handled" : "cancelled"));
    }

    private boolean tryHandleScheduledNotificationIntent(Context context, Intent intent)
    {
        return NotificationsHelper.instance().handleIntent(context, intent, true);
    }

    // Log
    private static final String LOG_TAG = "NotificationsIntentReceiver";
}
