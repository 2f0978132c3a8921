/*
 * Stand-in for Firebase Crashlytics, whose reports need Google's servers and the maker's project
 * config: the log, user id and custom keys go to the Android log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics s_instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return s_instance;
    }

    public void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "user id: " + userId);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "custom key: " + key + " = " + value);
    }
}
