/*
 * Receives Firebase Cloud Messaging callbacks and passes them on. Token results and token
 * refreshes go to the MainActivity instance when one exists, and incoming messages go to
 * NotificationsHelper. onCreate stores the running service in a static field so getInstance can
 * return it.
 */
package com.lorroro;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase Cloud Message Receiver
 */

public class FCMReceiver extends FirebaseMessagingService {

    private static final String LOG_TAG = "FCMReceiver.java";

    /**
     * Null until onCreate has run at least once.
     */
    private static FCMReceiver s_instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        s_instance = this;

        Log.d(LOG_TAG, "onCreate");
    }

    public static FCMReceiver getInstance() {
        return s_instance;
    }

    /**
     * Static, so it works without a running service. It asks FirebaseInstanceId for the current
     * instance ID and reports the outcome later through the listener, so the caller gets no return
     * value.
     */
    public static void getCurrentToken() {

        FirebaseInstanceId
                .getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the exception is logged and also handed to MainActivity. The
                        // early return keeps getResult from being read on a failed task.
                        if (!task.isSuccessful()) {
                            Log.w(LOG_TAG, "getInstanceId failed", task.getException());
                            MainActivity mainActivity = MainActivity.getInstance();
                            if (mainActivity != null) {
                                mainActivity.fcmOnGetCurrentTokenFailed(task.getException());
                            }
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(LOG_TAG, "getCurrentToken: token received");
                        // With no MainActivity registered the token is dropped, and only the fact
                        // that it arrived is logged.
                        MainActivity mainActivity = MainActivity.getInstance();
                        if (mainActivity != null) {
                            mainActivity.fcmOnGetCurrentTokenSuccess(token);
                        }
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(LOG_TAG, "onNewToken");

        // A refreshed token reaches the activity only while MainActivity.getInstance returns
        // non-null; otherwise only the log line remains.
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.fcmOnNewToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "onMessageReceived");

        // Handling is delegated to NotificationsHelper with this service as context and false as
        // the third argument, whereas MainJobIntentService passes true to handleIntent.
        NotificationsHelper.instance().handleFCMRemoteMessage(
                this,
                remoteMessage,
                false);
    }

}
