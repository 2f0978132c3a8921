/*
 * Runs notification intents in the background: enqueueWork hands an intent to JobIntentService,
 * and onHandleWork passes it to NotificationsHelper's handleIntent and logs whether it was
 * recognised. Any exception thrown while handling is caught and logged, so one bad intent does not
 * end the work.
 */
package com.lorroro;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class NotificationsJobIntentService extends JobIntentService {
    private static final String LOG_TAG = "NotificationsJobIntentService";

    /**
     * JobIntentService expects every enqueue for this service class to use the same job id.
     */
    static final int JOB_ID = 1042;

    static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, NotificationsJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(LOG_TAG, "::onHandleIntent " + intent);
        try {
            if (tryHandleScheduledNotificationIntent(intent)) {
                Log.d(LOG_TAG, "ScheduledNotificationIntent handled");
            } else {
                Log.e(LOG_TAG, "Unrecognized intent: " + intent.toString());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "EXCEPTION: onHandleWork " + e.getMessage());
        }
    }

    private boolean tryHandleScheduledNotificationIntent(Intent intent) {
        // The result decides which log line onHandleWork writes; the true flag is passed through
        // to handleIntent unchanged.
        return NotificationsHelper.instance().handleIntent(this, intent, true);
    }
}
