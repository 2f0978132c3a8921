/*
 * Processes intents queued by the broadcast receiver, in order of preference. Each intent is tried
 * first as a boot event, which reschedules all notifications, then as a scheduled-notification
 * intent through NotificationsHelper. If neither handler accepts it, it is logged as unrecognized.
 */
package com.lorroro;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class MainJobIntentService extends JobIntentService {
    private static final String LOG_TAG = "MainJobIntentService";

    /**
     * Passed with every enqueue. JobIntentService expects one fixed job ID per service class, so
     * this value must stay the same across calls.
     */
    static final int JOB_ID = 1043;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MainJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(LOG_TAG, "::onHandleIntent " + intent);
        // Exceptions from either handler are caught and logged, so a failing intent ends only its
        // own handling.
        try {
            if (tryHandleBootCompletedIntent(intent)) {
                Log.w(LOG_TAG, "BootCompleted handled");
            }
            else if (tryHandleScheduledNotificationIntent(intent)) {
                Log.d(LOG_TAG, "ScheduledNotificationIntent handled");
            }
            else {
                Log.e(LOG_TAG, "Unrecognized intent: " + intent.toString());
            }
        }
        catch (Exception ex) {
            Log.d(LOG_TAG, "EXCEPTION: Error starting MainIntentService");
        }
    }

    private boolean tryHandleBootCompletedIntent(Intent intent) {
        String action = intent.getAction();

        // Both the standard boot action and the quick-boot power-on action lead to a full
        // reschedule.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                "android.intent.action.QUICKBOOT_POWERON".equals(action)) {

            Log.d(LOG_TAG, "rescheduleAll" + intent.toString());

            NotificationsHelper.instance().rescheduleAll(this);
            return true;
        }

        return false;
    }

    private boolean tryHandleScheduledNotificationIntent(Intent intent) {
        // True from handleIntent means the intent was consumed. The third argument is true here,
        // where FCMReceiver passes false.
        return NotificationsHelper.instance().handleIntent(this, intent, true);
    }
}
