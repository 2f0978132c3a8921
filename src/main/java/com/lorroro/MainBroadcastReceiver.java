/*
 * Passes every broadcast it receives to MainJobIntentService as queued work. The result code
 * reports whether that hand-off succeeded. The MainActivity checks only log the activity's state,
 * and processing does not depend on them.
 */
package com.lorroro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MainBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "MainBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "::onReceive");

        MainActivity activity = MainActivity.getInstance();

        if (activity == null) {
            Log.d(LOG_TAG, "  MainActivity == null");
        }
        else if (!activity.isActive()) {
            Log.d(LOG_TAG, "  MainActivity is not active");
        }
        else {
            Log.d(LOG_TAG, "  MainActivity is active");
        }

        boolean result = false;

        try {
            String action = intent.getAction();

            Log.d(LOG_TAG, "intent action: " + action);

            Log.d(LOG_TAG, "call JobIntentService.enqueueWork...");
            // The intent is queued unchanged. MainJobIntentService decides from its action whether
            // it is a boot intent or a scheduled-notification intent.
            MainJobIntentService.enqueueWork(context, intent);

            result = true;
        }
        catch (Exception ex) {
            Log.d(LOG_TAG, "EXCEPTION: Error starting service from receiver: " + ex.getMessage());
            result = false;
        }

        // RESULT_OK means only that enqueueWork returned without throwing. It says nothing about
        // whether the job later handled the intent.
        if (result) {
            setResultCode(Activity.RESULT_OK);
        } else {
            setResultCode(Activity.RESULT_CANCELED);
        }

        Log.d(LOG_TAG, "onReceive completed " + (result ? "handled" : "cancelled"));
    }
}
