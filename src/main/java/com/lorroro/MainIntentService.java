package com.lorroro;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/* Only logs incoming intents; the work is done by MainJobIntentService. */
public class MainIntentService extends IntentService {
    private static final String LOG_TAG = "MainIntentService";

    /**
     * The string is the name IntentService gives its worker thread.
     */
    public MainIntentService() {
        super("MainIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(LOG_TAG, "::onHandleIntent");
    }
}
