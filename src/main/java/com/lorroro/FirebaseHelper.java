/*
 * Static wrappers around Firebase Crashlytics and Firebase Storage. Each Crashlytics call first
 * records its action through log, which writes to Logcat and to MainActivity.logWithTag, then
 * forwards the value to the Crashlytics singleton. storageUploadFile builds an object path from
 * storagePath plus the local file's name and starts an upload whose result is not reported to the
 * caller.
 */
package com.lorroro;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;

public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";

    /**
     * Logs at warning level and mirrors the same text to MainActivity's tagged log.
     */
    private static void log(String message) {
        Log.w(TAG, message);
        MainActivity.logWithTag(message, TAG);
    }

    public static void crashlyticsPutLog(String message) {
        // Only the action name is logged locally; the message text itself goes just to
        // Crashlytics.
        log("crashlyticsPutLog...");
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void crashlyticsSetUserId(String userId) {
        log("crashlyticsSetUserId..." + userId);
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public static void crashlyticsSetAdditionalInfo(String key, String value) {
        log("crashlyticsSetAdditionalInfo..." + key + " / " + value);
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Throws on the UI thread rather than the caller's thread, so the exception escapes run and
     * ends the app, and Crashlytics can record it. MainActivity.getInstance must be non-null here,
     * because the result is used directly.
     */
    public static void crashlyticsCrash() {
        MainActivity mainActivity = MainActivity.getInstance();

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("Test Crash");
            }
        });
    }

    static private boolean signed = false;
    static private ArrayList<String> filePaths;
    static private ArrayList<String> storagePaths;

    private static void processFiles() {
        log("processFiles...");
    }

    public static void storageUploadFile(String filePath, String storagePath) {
        log("file path: " + filePath);
        log("storage path: " + storagePath);

        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReference();
        // child resolves storagePath from the bucket root, so storagePath acts as the folder that
        // receives the file.
        StorageReference pathStorageRef = storageRef.child(storagePath);

        log("storage ref path: " + storageRef.getPath());
        log("files dir ref path: " + pathStorageRef.getPath());

        // For example, filePath /data/x/log.txt with storagePath logs gives the object path
        // logs/log.txt.
        Uri file = Uri.fromFile(new File(filePath));
        StorageReference fileRef = pathStorageRef.child(file.getLastPathSegment());

        log("file ref path: " + fileRef.getPath());

        // putFile starts the upload asynchronously. The method returns before the upload finishes,
        // and the listeners below run later.
        UploadTask uploadTask = fileRef.putFile(file);

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Failed uploads are ignored
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // taskSnapshot.getMetadata() contains file metadata such as size and content-type.
                taskSnapshot.getMetadata();
            }
        });
    }
}
