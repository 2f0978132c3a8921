/*
 * Hosts the Qt application on Android and bridges it to native C++ code through JNI. onCreate
 * stores the activity in a static instance, registers the native methods, creates the native
 * logger, handles the launching intent and registers a screen-state receiver. onResume, onPause,
 * onStop and onDestroy then forward lifecycle events to native code and release what onCreate set
 * up. Splash screen, status bar and keyboard changes are posted to the UI thread through inner
 * Runnable classes, and notification work is delegated to NotificationsHelper. Intents from
 * notifications or links are decoded in handleIntent and passed to native callbacks, and FCM token
 * results reach native code through the fcmOn* methods.
 */
package com.lorroro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorroro.jni.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * State shared between the lifecycle callbacks and the public helpers lives in instance fields,
 * while s_instance gives static methods such as logWithTag access to the current activity.
 */
public class MainActivity extends QtActivity {

    /**
     * Also used as the prefix of every message that log() sends to the native logger.
     */
    private static final String LOG_TAG = "MainActivity.java";
    private static final String PROPERTY_GCM_REG_ID = "gcm_reg_id";
    private static final String PROPERTY_GCM_APP_VERSION = "gcm_app_version";

    /**
     * Request code handed to getErrorDialog when Play services need user action; onActivityResult
     * only logs the result code and does not check it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /*Notifications*/
    private Logger m_logger = null;    //for LOG from jni part
    private BroadcastReceiver m_screenReceiver = null;    //registered in onCreate, unregistered in onDestroy

    /**
     * Set at the start of onCreate and cleared in onDestroy, so it is null before the first
     * onCreate and after destruction; logWithTag checks for that before using it.
     */
    private static MainActivity s_instance;

    /**
     * True between onResume and onPause: it is set before super.onResume and cleared only after
     * super.onPause.
     */
    private boolean m_isActive = false;

    private static final String APP_PNAME = "com.lorroro";

    /**
     * A new view is created on each showSplashScreen call and added through the window manager;
     * hideSplashScreen sets it to GONE rather than removing it from the window manager.
     */
    public ImageView m_splashScreen = null;
    /**
     * Starts true so that setStatusBarColor works when no splash was ever shown.
     * ShowSplashScreenRunnable sets it false once the view is added, and hideSplashScreen sets it
     * true again.
     */
    private boolean m_splashScreenHided = true;

    /**
     * Loads nothing and only logs; onCreate still calls it inside its own try block before the
     * native registrations.
     */
    private static void loadLibrary() {
        Log.d(LOG_TAG, "skip loadLibrary LorroRo...");
    }

    /**
     * Messages go to the native logger once createLogger has returned one, and to Logcat
     * otherwise, so messages from early in onCreate or after onStop end up in Logcat. Any
     * exception from the logger is printed and swallowed, so logging cannot break the caller.
     */
    private void log(String message) {
        try {
            if (m_logger != null) {
                m_logger.debug(LOG_TAG + " " + message);
            } else {
                Log.d(LOG_TAG, message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static form of log() for code without an activity reference. When no activity exists or its
     * logger is null, the message goes to Logcat under the given tag instead of being prefixed
     * with it.
     */
    public static void logWithTag(String message, String tag) {
        if ((getInstance() != null) && (getInstance().m_logger != null)) {
            getInstance().m_logger.debug(tag + " " + message);
        } else {
            Log.d(tag, message);
        }
    }

    public static MainActivity getInstance() {
        return s_instance;
    }

    public boolean isActive() {
        return m_isActive;
    }

    /**
     * Passes the notification fields straight to the native onNotificationEvent and returns its
     * answer unchanged.
     */
    public boolean handleNotification(String title, String body, String data, int event, boolean useSnooze) {
        log("handleNotification");

        return onNotificationEvent(title, body, data, event, useSnooze);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

            log("::onCreate begin...");

            // Set before super.onCreate so that getInstance() already returns this activity while
            // the superclass initialises.
            s_instance = this;
            super.onCreate(savedInstanceState);

            log("::onCreate [1]");

            // Each step below runs in its own try block, so a failure in one step is logged and
            // the later steps still run.
            try {
                Window w = getWindow(); // in Activity's onCreate() for instance

                log("::onCreate [2]");

                // Makes the status bar translucent from the start; SetStatusBarColorRunnable
                // clears this flag and ResetStatusBarColorRunnable adds it back.
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                log("::onCreate [3]");
            } catch (Exception ex) {
                log("::onCreate setFlags exception" + ex.getMessage());
                ex.printStackTrace();
            }

            try {
                log("::onCreate [4]");
                loadLibrary();
                log("::onCreate [5]");
            } catch (Exception ex) {
                log("::onCreate loadLibrary exception" + ex.getMessage());
                ex.printStackTrace();
            }

            try {
                log("::onCreate [6]");
                // These registrations run before every other native call made in onCreate.
                registerNatives();
                registerFingerprintNatives();
                registerQBOSSONatives();
                log("::onCreate [7]");
            } catch (Exception ex) {
                log("::onCreate registerNatives exception" + ex.getMessage());
                ex.printStackTrace();
            }

            try {
                log("::onCreate [8]");
                // Until this returns a logger, log() writes to Logcat; the matching destroyLogger
                // call is made in onStop.
                m_logger = createLogger();
                log("MainActivity.onCreate");
                log("::onCreate [9]");
            } catch (Exception ex) {
                log("::onCreate createLogger exception" + ex.getMessage());
                ex.printStackTrace();
            }

            try {
                log("::onCreate [10]");
                // Handles the intent that started the activity; intents delivered later arrive
                // through onNewIntent.
                handleIntent(getIntent());
                log("::onCreate [11]");
            } catch (Exception ex) {
                log(LOG_TAG + "::onCreate handleIntent exception" + ex.getMessage());
                ex.printStackTrace();
            }

            try {
                // The receiver is kept in m_screenReceiver so that onDestroy can unregister it.
                registerBroadcastReceiver();
            } catch (Exception ex) {
                log(LOG_TAG + "::onCreate registerBroadcastReceiver exception" + ex.getMessage());
                ex.printStackTrace();
            }

            try {
                // The device summary is logged once at creation, through whichever logger is
                // active by then.
                log("getAppExInfo: " + getAppExInfo());
            } catch (Exception ex) {
                log(LOG_TAG + "::onCreate getAppExInfo exception" + ex.getMessage());
                ex.printStackTrace();
            }
    }

    @Override
    protected void onResume() {
        // Marked active before super.onResume, so isActive() already reports true during the
        // superclass and native resume handling.
        m_isActive = true;
        super.onResume();

        try {
            log("MainActivity.onResume");

            // When Play services are missing, the check may show a resolution dialog and
            // onGCMAvailable is skipped; the check repeats on every resume.
            if (isGooglePlayServicesAvailable()) {
                onGCMAvailable();
            }
        } catch (Exception ex) {
            log(LOG_TAG + "::onResume fcm available exception" + ex.getMessage());
            ex.printStackTrace();
        }

        try {
            // Runs even when the Play services step above threw, because it has its own try block.
            activityOnResume();	// transfer focus to the C++ application part
        } catch (Exception ex) {
            log(LOG_TAG + "::onResume fcm activityOnResume exception" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // hideSplashScreen runs before the native pause call, so a splash shown earlier is hidden
        // whenever the activity leaves the foreground.
        m_isActive = false;
        try {
            log("MainActivity.onPause");
            hideSplashScreen();
            activityOnPause();	// transfer focus to the C++ application part
        } catch (Exception ex) {
            log(LOG_TAG + "::onPause exception" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The native side pairs this call with the createLogger() in onCreate, so a later stop
        // without a logger does not call it again.
        if (m_logger != null)
            destroyLogger();	// There has to be exactly one destroyLogger() call for every createLogger() call
        // Cleared so that log() falls back to Logcat once the native logger is gone.
        m_logger = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("MainActivity.onDestroy");
        // Unregistered on the application context, the same context registerBroadcastReceiver
        // used; the field is cleared afterwards.
        if (m_screenReceiver != null)
            getApplicationContext().unregisterReceiver(m_screenReceiver);
        m_screenReceiver = null;
        s_instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            log("MainActivity.onNewIntent");
            // Intents delivered to the running activity take the same handleIntent path as the
            // launching intent.
            handleIntent(intent);
        } catch (Exception ex) {
            log(LOG_TAG + "::onNewIntent exception" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * The three registration calls are made once, in onCreate, before the other native methods are
     * used there.
     */
    private native void registerNatives();
    private native boolean registerFingerprintNatives();
    private native boolean registerQBOSSONatives();

    /**
     * Lifecycle notifications forwarded from onResume and onPause.
     */
    private native void activityOnResume();
    private native void activityOnPause();
    /**
     * Its boolean result is returned unchanged by handleNotification.
     */
    private native boolean onNotificationEvent(String title, String body, String data, int event, boolean useSnooze);
    private native int eventTypeForViewAction();
    private native int autoActionTypeNoAction();

    /**
     * createLogger and destroyLogger are called as a pair, from onCreate and onStop.
     */
    private native Logger createLogger();
    private native void destroyLogger();

    /**
     * onGCMAvailable is called from onResume; the token callbacks are called from the fcmOn*
     * methods below.
     */
    private native void onGCMAvailable();
    private native void onGCMAlreadyRegistered(String regId);
    private native void onGCMFailedToRegister(String error);
    private native void onGCMUnregistered();
    private native void onGCMFailedToUnregister(String error);
    private native void onGCMNewlyRegistered(String regId);
    /**
     * handleIntent passes an empty access token and notification id 0 here.
     */
    private native void onNotificationAction(String title, String body, String data, String accessToken, int event, boolean useSnooze, int autoActionType, int notificationId);
    /**
     * Receives both the openurl extra and ACTION_VIEW data URIs from handleIntent.
     */
    private native void onUrlNotificationAction(String url);
    /**
     * Called from the screen receiver when a screen or user-present broadcast arrives while the
     * keyguard restricts input.
     */
    private native void deviceScreenOff();

    /*GCM*/
    public boolean isGooglePlayServicesAvailable() {
        // Returns true only for ConnectionResult.SUCCESS. For other results, the user-resolvable
        // ones also show the Play services error dialog; false is returned either way, without
        // waiting for the dialog.
        log("MainActivity.isGooglePlayServicesAvailable.1");
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        log("MainActivity.isGooglePlayServicesAvailable.2");
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        log("MainActivity.isGooglePlayServicesAvailable.3");
        if (result != ConnectionResult.SUCCESS) {
            log("MainActivity.isGooglePlayServicesAvailable.4");
            if (googleAPI.isUserResolvableError(result)) {
                log("MainActivity.isGooglePlayServicesAvailable.5");
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                log("MainActivity.isGooglePlayServicesAvailable.6");
            }
            log("isGooglePlayServicesAvailable = false");
            return false;
        }
        log("isGooglePlayServicesAvailable = true");
        return true;
    }

    /**
     * Reads the versionCode of this app's own package; NameNotFoundException is turned into an
     * unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Same lookup as getAppVersion but through the application context, returning versionName
     * instead.
     */
    private String getAppVersionName() {
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns versionCode as a decimal string, for example 42 becomes "42".
     */
    private String getAppBuildNumber() {
        try {
            return Integer.toString(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Opens the private preferences file named after this class's simple name, "MainActivity".
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private void handleIntent(Intent intent) {

        // Checks in a fixed order and stops at the first match: an openurl extra, then an
        // ACTION_VIEW intent, then a notification action, which needs both a dataId extra and a
        // valid event extra.
        String action = intent.getAction();
        log("MainActivity.handleIntent: " + intent.toString() + ", action: " + action);

        // An openurl extra wins even on an ACTION_VIEW intent, because the method returns before
        // the action is checked.
        String openUrl = intent.getStringExtra("openurl");
        if (openUrl != null && openUrl != "" && !openUrl.isEmpty()) {
            log("MainActivity.handleIntent: openUrl (" + openUrl + ")");
            onUrlNotificationAction(openUrl);
            return;
        }

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            log("MainActivity.handleIntent: Open link (" + uri.toString() + ")");
            // The full URI string is forwarded unchanged to the native URL handler.
            onUrlNotificationAction(uri.toString());
            return;
        }

        // dataId is later sent to native code as the data argument of onNotificationAction.
        String dataId = intent.getStringExtra("dataId");
        if (dataId == null) {
            log("MainActivity.handleIntent: No approval ID");
            return;
        }
        // INVALID_EVENT_TYPE marks a missing event extra, and the intent is ignored.
        int eventType = intent.getIntExtra("event", NotificationsHelper.INVALID_EVENT_TYPE);
        if (eventType == NotificationsHelper.INVALID_EVENT_TYPE) {
            log("MainActivity.handleIntent: No event type");
            return;
        }
        // Any non-zero snooze extra counts as snooze enabled; for example snooze 1 gives hasSnooze
        // true, and a missing extra gives 0 and false.
        int snooze = intent.getIntExtra("snooze", 0);
        boolean hasSnooze = snooze != 0;
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");

        // INVALID_NOTIFICATION_ID means no notification id was supplied. Otherwise the tray
        // notification is cancelled before the action is forwarded.
        int notificationId = intent.getIntExtra("notificationId", NotificationsHelper.INVALID_NOTIFICATION_ID);

        if(notificationId != NotificationsHelper.INVALID_NOTIFICATION_ID) {
            NotificationsHelper.instance().cancel(this, notificationId);
        }

        log(String.format("Approval: %s, event: %d, snooze: %d(%b), title: %s, body: %s",
                dataId, eventType, snooze, hasSnooze, title, body));

        // The native side receives an empty access token, the no-action auto type from
        // autoActionTypeNoAction, and notification id 0 whatever id was read above.
        onNotificationAction(title, body, dataId, "", eventType, hasSnooze, autoActionTypeNoAction(), 0);
    }   //end handleIntent

    public void showSplashScreen() {
        log("Android MainActivity: showSplashScreen...");
        // A new ImageView filling the window is created for each call; it is attached only when
        // the runnable runs on the UI thread.
        m_splashScreen = new ImageView(this);
        m_splashScreen.setImageResource(R.drawable.splash);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        runOnUiThread(new ShowSplashScreenRunnable(this, lp, m_splashScreen));
    }

    public void hideSplashScreen() {

        // The working theme is applied even when no splash exists, because this comes before the
        // early return.
        setTheme(R.style.workingTheme);

        if (m_splashScreen == null) {
            return;
        }

        log("Android MainActivity: hideSplashScreen...");
        // Set before the view is hidden on the UI thread, so setStatusBarColor stops being blocked
        // right away.
        m_splashScreenHided = true;

        runOnUiThread(new HideSplashScreenRunnable(m_splashScreen));
    }

    public String statusBarHeight() {
        // The top of the visible display frame is taken as the status bar height in pixels; the
        // title bar height is only logged.
        Rect rectgle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int StatusBarHeight= rectgle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int TitleBarHeight= contentViewTop - StatusBarHeight;

        log("StatusBar Height= " + StatusBarHeight + " , TitleBar Height = " + TitleBarHeight);

        // densityDpi / DENSITY_DEFAULT (160) is the pixels-per-dp factor, taken from the system
        // display metrics.
        int dpHeight = Math.round(StatusBarHeight / (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        // Returned as a decimal string; for example a 72 px status bar at 480 dpi gives 72 / 3.0 =
        // 24.
        return Integer.toString(dpHeight);
    }

    public String getAppExInfo() {
        // Builds one pipe-separated line, "SERIAL: … | MODEL: … | …", from Build fields, the
        // installation id and the Android ID; BASE is always the literal "1".
        String strSerial = Build.SERIAL;
        String strModel = Build.MODEL;
        String strId = Build.ID;
        String strHost = Build.HOST;
        String strMfc = Build.MANUFACTURER;
        String strBrand = Build.BRAND;
        String strBase = "1";
        String strBoard = Build.BOARD;
        String strIncremental = Build.VERSION.INCREMENTAL;
        String strSdk = Build.VERSION.SDK;
        String strFingerprint = Build.FINGERPRINT;
        String strType = Build.TYPE;
        String strUser = Build.USER;
        String strRelease = Build.VERSION.RELEASE;

        StringBuilder sb = new StringBuilder();
        sb.append("SERIAL: "+strSerial);
        sb.append(" | MODEL: "+strModel);
        sb.append(" | ID: "+strId);
        sb.append(" | Manufacture: "+strMfc);
        sb.append(" | brand: "+strBrand);
        sb.append(" | type: "+strType);
        sb.append(" | user: "+strUser);
        sb.append(" | BASE: "+strBase);
        sb.append(" | INCREMENTAL "+strIncremental);
        sb.append(" | SDK  "+strSdk);
        sb.append(" | BOARD: "+strBoard);
        sb.append(" | HOST "+strHost);
        sb.append(" | FINGERPRINT: "+strFingerprint);
        sb.append(" | Version Code: "+strRelease);
        sb.append(" | installationId: "+Installation.id(getInstance()));

        // ANDROID_ID is read from secure settings and appended last.
        String androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        sb.append(" | androidId: "+androidId);

        return sb.toString();
    }

    /**
     * Posted by showSplashScreen through runOnUiThread. As an inner class, it reaches the
     * activity's getSystemService and m_splashScreenHided directly.
     */
    public class ShowSplashScreenRunnable implements Runnable {
        private ImageView m_splashScreen;
        private ViewGroup.LayoutParams m_lp;
        private MainActivity m_activity;

        public ShowSplashScreenRunnable(MainActivity activity, ViewGroup.LayoutParams lp, ImageView splashScreen) {
            m_lp = lp;
            m_splashScreen = splashScreen;
            m_activity = activity;

        }

        public void run(){
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.addView(m_splashScreen, m_lp);
            // Cleared only after addView returns, so status bar changes are blocked only once the
            // splash is attached.
            m_splashScreenHided = false;
        }
    }

    /**
     * Hides the view with GONE on the UI thread; the view stays attached to the window manager.
     */
    public class HideSplashScreenRunnable implements Runnable {
        private ImageView m_imageView;

        public HideSplashScreenRunnable(ImageView imageView) {
            m_imageView = imageView;

        }

        public void run(){
            m_imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Raises the given view above its siblings when run on the UI thread.
     */
    public class FrontSplashScreenRunnable implements Runnable {
        private ImageView m_imageView;

        public FrontSplashScreenRunnable(ImageView imageView) {
            m_imageView = imageView;
        }

        public void run(){
            m_imageView.bringToFront();
        }
    }

    /**
     * Clears the translucent status flag set in onCreate and paints the status bar with the given
     * color. Window.setStatusBarColor exists only from Lollipop, so older versions only log.
     */
    public class SetStatusBarColorRunnable implements Runnable {
        private int m_bottomColor;

        public SetStatusBarColorRunnable(int bottomColor) {
            m_bottomColor = bottomColor;
        }

        public void run(){
            Window window = getWindow();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(m_bottomColor);
            }else{
                log("can't set status bar color....");
            }
        }
    }

    /**
     * Adds FLAG_TRANSLUCENT_STATUS again to undo SetStatusBarColorRunnable's flag change; the
     * status bar color itself is not reset.
     */
    public class ResetStatusBarColorRunnable implements Runnable {
        public void run() {
            Window window = getWindow();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                log("can't set status bar color....");
            }
        }
    }

    /**
     * true selects ADJUST_RESIZE, so the window resizes for the keyboard; false selects
     * ADJUST_PAN, which moves the content instead.
     */
    public class SetWindowSoftInputModeAdjustResizeRunnable implements Runnable {
        private boolean m_value = false;

        public SetWindowSoftInputModeAdjustResizeRunnable(boolean value) {
            m_value = value;
        }

        public void run() {
            log("SetWindowSoftInputModeAdjustResizeRunnable::run(): " + String.valueOf(m_value));
            if (m_value) {
                log("Set SOFT_INPUT_ADJUST_RESIZE");
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                log("Set SOFT_INPUT_ADJUST_PAN");
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    public void setStatusBarColor(int r, int g, int b) {
        log("MainActivity: setStatusBarColor...");

        // Ignored while the splash view is attached; the call is dropped, not replayed when
        // hideSplashScreen runs.
        if (!m_splashScreenHided){
            log("MainActivity: setStatusBarColor... EXIT WHILE splashScreen not hided");
            return;
        }

        // Color.rgb gives an opaque color from components in 0..255, for example (255, 0, 0)
        // becomes 0xFFFF0000.
        runOnUiThread(new SetStatusBarColorRunnable(Color.rgb(r, g, b)));
    }

    public void resetStatusBarColor() {
        log("MainActivity: resetStatusBarColor...");
        runOnUiThread(new ResetStatusBarColorRunnable());
    }

    public void setWindowSoftInputModeAdjustResize(boolean value) {
        log("MainActivity: setWindowSoftInputModeAdjustResize: " + String.valueOf(value));
        runOnUiThread(new SetWindowSoftInputModeAdjustResizeRunnable(value));
    }

    /////
    //GCM
    public void registerGCMAsync(){
        // Starts the token request; nothing is returned here.
        FCMReceiver.getCurrentToken();
    }

    public void fcmOnGetCurrentTokenSuccess(String regid) {
        log("MainActivity: fcmOnGetCurrentTokenSuccess");
        // An existing token is reported to native code as already registered, while fcmOnNewToken
        // reports a newly issued one.
        onGCMAlreadyRegistered(regid);
    }

    public void fcmOnGetCurrentTokenFailed(Exception e) {
        log("MainActivity: fcmOnGetCurrentTokenFailed: " + e.getMessage());
        // Only the exception message reaches native code, and getMessage() can be null for
        // exceptions created without one.
        onGCMFailedToRegister(e.getMessage());
    }

    public void fcmOnNewToken(String regid) {
        log("MainActivity: fcmOnNewToken: " + regid);
        onGCMNewlyRegistered(regid);
    }

    ////////
    // Notifications

    public boolean scheduleNotificationEvent(long interval, String title, String body, String data, int eventId, boolean hasSnooze) {
        // Delegates to NotificationsHelper with this activity as the context and returns its
        // result.
        return NotificationsHelper.instance().schedule(this, interval, title, body, data, eventId, hasSnooze);
    }

    public boolean checkNotificationsAvailable() {
        return NotificationsHelper.instance().checkNotificationsAvailable(this);
    }

    //////
    // Notifications
    public NotificationData getScheduledNotificationEventData(String eventId) {
        log("MainActivity.getScheduledNotificationEventData: " + eventId);
        // The lookup is done by NotificationsHelper, keyed by the eventId string.
        return NotificationsHelper.instance().getScheduledNotificationData(this, eventId);
    }

    public String getDeviceID() {
        // Same secure-settings ANDROID_ID that getAppExInfo appends.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getInstallationID() {
        // Passes the static instance rather than this, so the result depends on s_instance being
        // set.
        return Installation.id(MainActivity.getInstance());
    }

    // Returns the response stream on HTTP 200, otherwise null
    private InputStream OpenHttpConnection(String urlString) throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        // Rejects non-HTTP schemes before connecting; for example a file: URL throws here.
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            // Redirects are followed, so the response code checked below comes from the final
            // target.
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            // Any code other than 200, including other 2xx codes, leaves the returned stream null.
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            // Any failure while connecting is rethrown as a plain IOException without the original
            // cause.
            throw new IOException("Error connecting");
        }
        return in;
    }

    private Bitmap DownloadImage(String URL)
    {
        // Returns null when the connection fails or nothing can be decoded; IOExceptions are
        // printed, not thrown.
        Bitmap bitmap = null;
        InputStream in = null;

        try {
            in = OpenHttpConnection(URL);
            bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the string "true" or "false": whether any installed activity can view this file. The
     * FileProvider authority "com.lorroro" must match the provider declared in the manifest.
     * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
     * paths.
     */
    public String fileHaveAssociatedApplication(String path)
    {
        final PackageManager packageManager = getPackageManager();
        File file = new File(path);
        if (!file.exists()) {
            log("fileHaveAssociatedApplication: file not exist");
            return "false";
        }
        Uri uri = FileProvider.getUriForFile(this, "com.lorroro", file);
        log("uri:" + uri);

        // Guessed from the file name's extension only; an unknown extension gives null.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        log("mimeType:" + mimeType);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Flags 0 counts all matching activities, not only those in the default category.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        log("infos.size: "+String.valueOf(infos.size()));
        if (infos.size() > 0) {
            return "true";
        }
        return "false";
    }

    public String fileHaveAssociatedApplicationDebug(String path)
    {
        // Same check as fileHaveAssociatedApplication plus logging of the default handler and
        // every match; the returned value still comes only from queryIntentActivities.
        final PackageManager packageManager = getPackageManager();
        File file = new File(path);
        if (!file.exists()) {
            log("fileHaveAssociatedApplicationDebug: file not exist");
            return "false";
        }
        Uri uri = FileProvider.getUriForFile(this, "com.lorroro", file);
        log("uri:" + uri);

        String mimeType = URLConnection.guessContentTypeFromName(path);
        log("mimeType:" + mimeType);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // MATCH_DEFAULT_ONLY resolves the activity that would handle the intent by default; it is
        // logged field by field and does not affect the result.
        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            log("==============================================");
            log("info.toString(): " + info.toString());
            log("info.activityInfo: " + info.activityInfo.toString());
            log("info.isDefault: " + Boolean.toString(info.isDefault));
            // isInstantAppAvailable is read only on Android O and later, where the field exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                log("info.isInstantAppAvailable: " + Boolean.toString(info.isInstantAppAvailable) + "//Whether or not an instant app is available for the resolved intent");
            }
            log("info.labelRes: " + String.valueOf(info.labelRes));
            log("info.match: " + String.valueOf(info.match));
            if (info.nonLocalizedLabel != null) {
                log("info.nonLocalizedLabel: " + info.nonLocalizedLabel.toString());
            } else {
                log("info.nonLocalizedLabel: null");
            }
            log("info.preferredOrder: " + String.valueOf(info.preferredOrder));
            log("info.priority: " + String.valueOf(info.priority));
            if (info.providerInfo != null) {
                log("info.providerInfo: " + info.providerInfo.toString());
            } else {
                log("info.providerInfo: null");
            }
            if (info.resolvePackageName != null) {
                log("info.resolvePackageName: " + info.resolvePackageName.toString());
            } else {
                log("info.resolvePackageName: null");
            }
            if (info.serviceInfo != null) {
                log("info.serviceInfo: " + info.serviceInfo.toString());
            } else {
                log("info.serviceInfo: null");
            }
            log("info.specificIndex: " + String.valueOf(info.specificIndex));
            if (info.loadLabel(packageManager) != null) {
                log("info.loadLabel: " + info.loadLabel(packageManager).toString());
            } else {
                log("info.loadLabel: null");
            }
            log("==============================================");
        } else {
            log("info: null");
        }

        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        log("infos.size: "+String.valueOf(infos.size()));

        if (infos.size() > 0) {
            for (int i=0; i<infos.size();++i) {
                log("infos.get(i).toString(): " + infos.get(i).toString());
            }
            return "true";
        }
        log("No Application can handle your intent");
        return "false";
    }

    /**
     * Gives false for any package name getPackageInfo cannot find; other exceptions propagate to
     * the caller.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String openFile(final String path) {
        log("MainActivity: openFile" + path);

        File file = new File(path);
        // Returns an empty string on success and a message otherwise, the same contract as
        // openUrl.
        if (!file.exists()) {
            log("file not exist");
            return "file not exist";
        }
        Uri uri = FileProvider.getUriForFile(this, "com.lorroro", file);
        log("uri:" + uri);

        String mimeType = URLConnection.guessContentTypeFromName(path);
        log("mimeType:" + mimeType);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read and write grants let the receiving app use the FileProvider content URI it is
        // given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
            return "No handler for this type of file.";
        } catch (Exception e) {
            e.printStackTrace();
            return LOG_TAG + " openFile Exception.";
        }
        return "";
    }

    /**
     * When application names an installed package that has a launch intent, that intent is reused
     * with the URL attached. Otherwise any ACTION_VIEW handler is used. Returns "" on success,
     * otherwise a message.
     */
    public String openUrl(final String url, final String application) {

        log("MainActivity: openUrl" + url + "  application:" + application);

        String mimeType = URLConnection.guessContentTypeFromName(url);
        log("mimeType:" + mimeType);

        Uri myWebLink = Uri.parse(url);
        log("uri.toString():" + myWebLink.toString());

        Intent intent = null;


        if (isPackageInstalled(application)) {
            intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(application);
        }
        // No launch intent when the package is not installed or has no launcher activity.
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW);


        // setDataAndType replaces any data and type already on a launch intent; the MIME type
        // comes from the URL's file name and may be null.
        intent.setDataAndType(myWebLink, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);

        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
            return "No handler for this type of file.";
        } catch (Exception e) {
            e.printStackTrace();
            return LOG_TAG + " openFile Exception.";
        }
        return "";
    }

    public void rateApplicationDialog() {
        try {
            // Opens the store listing for this package through a market: URI; with no handler a
            // toast is shown and the failure is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "No handler for this url.", Toast.LENGTH_LONG).show();
            log("No handler for this url.");
        } catch (Exception e) {
            e.printStackTrace();
            log(LOG_TAG + " rateApplicationDialog Exception.");
        }
    }

    public static Account getGoogleAccount(AccountManager accountManager) {
        Log.d(LOG_TAG, "getGoogleAccount");
        if (accountManager == null) {
            Log.d(LOG_TAG, "accountManager == null");
        }
        // Returns the first account of type com.google, or null when the device has none.
        Account[] accountList = accountManager.getAccountsByType("com.google");
        if (accountList.length > 0) {
            return accountList[0];
        }
        return null;
    }

    public String getGoogleAccountName() {
            log("getGoogleAccountName.1");

            // Falls back to the ACCOUNT_SERVICE system service when AccountManager.get gives null;
            // an empty string means no Google account was found.
            AccountManager accountManager = AccountManager.get(this);
            log("getGoogleAccountName.1.1");
            if (accountManager == null) {
                log("getGoogleAccountName.1.2");
                accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
            }
            Account account = getGoogleAccount(accountManager);
            log("getGoogleAccountName.2");
            if (account != null) {
                log("getGoogleAccountName.3");
                return account.name;
            }
            log("getGoogleAccountName.4");
            return "";
        }

    public String debugNativeFunction() {
        // Only logs and returns an empty string.
        log(LOG_TAG + "::debugNativeFunction... ");
        return "";
    }

    ///////
    public void makeDebugNotifications(String title, String body, String data, int eventId, String expires) {
        log("makeDebugNotifications");
        // Delegates to NotificationsHelper, which receives no context from this call.
        NotificationsHelper.instance().makeDebugNotifications(title, body, data, eventId, expires);
    }

    ///////
    // detect screen on/screen off event
    private void registerBroadcastReceiver()
    {
        // Listens for screen on, screen off and user present; the receiver is registered on the
        // application context, matching the unregister in onDestroy.
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        final BroadcastReceiver screenReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

                // The action test repeats the filter, so for all three actions the keyguard state
                // decides what happens.
                if(action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON))
                {
                    // True while input is restricted by the lock screen, so deviceScreenOff also
                    // fires for a screen-on broadcast while the device is still locked.
                    if( keyguardManager.inKeyguardRestrictedInputMode())
                    {
                        //screen is locked
                        System.out.println("Screen off LOCKED");
                        deviceScreenOff();
                    }

                    else
                        {
                        //screen is unlocked
                            System.out.println("Screen off UNLOCKED");
                    }
                }

            }
        };
        getApplicationContext().registerReceiver(screenReceiver, filter);
        // Stored only after registration succeeded, so onDestroy unregisters only a registered
        // receiver.
        m_screenReceiver = screenReceiver;
    }

    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is logged; the request code, including
        // PLAY_SERVICES_RESOLUTION_REQUEST, is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult.0:" + Integer.toString(resultCode));
    }

    /////////

    public static String intentToString(Intent intent) {
        // Appends the extras in bundleToString form to Intent.toString(); a null intent gives
        // null.
        if (intent == null) {
            return null;
        }

        return intent.toString() + " " + bundleToString(intent.getExtras());
    }

    public static String bundleToString(Bundle bundle) {
        // Produces "Bundle[key=value, …]" in keySet order; for example a bundle with a=1 and
        // b=int[]{2,3} becomes "Bundle[a=1, b=[2, 3]]", and a null bundle gives "Bundle[null]".
        StringBuilder out = new StringBuilder("Bundle[");

        if (bundle == null) {
            out.append("null");
        } else {
            boolean first = true;
            for (String key : bundle.keySet()) {
                // first suppresses the separator before the first key.
                if (!first) {
                    out.append(", ");
                }

                out.append(key).append('=');

                Object value = bundle.get(key);

                // Primitive and object arrays are expanded with Arrays.toString, since appending
                // them directly would print only their type and hash.
                if (value instanceof int[]) {
                    out.append(Arrays.toString((int[]) value));
                } else if (value instanceof byte[]) {
                    out.append(Arrays.toString((byte[]) value));
                } else if (value instanceof boolean[]) {
                    out.append(Arrays.toString((boolean[]) value));
                } else if (value instanceof short[]) {
                    out.append(Arrays.toString((short[]) value));
                } else if (value instanceof long[]) {
                    out.append(Arrays.toString((long[]) value));
                } else if (value instanceof float[]) {
                    out.append(Arrays.toString((float[]) value));
                } else if (value instanceof double[]) {
                    out.append(Arrays.toString((double[]) value));
                } else if (value instanceof String[]) {
                    out.append(Arrays.toString((String[]) value));
                } else if (value instanceof CharSequence[]) {
                    out.append(Arrays.toString((CharSequence[]) value));
                } else if (value instanceof Parcelable[]) {
                    out.append(Arrays.toString((Parcelable[]) value));
                } else if (value instanceof Bundle) {
                    // Nested bundles recurse, so each level is wrapped in its own "Bundle[…]".
                    out.append(bundleToString((Bundle) value));
                } else {
                    // Other values use their toString through append, and a null value prints as
                    // "null".
                    out.append(value);
                }

                first = false;
            }
        }

        out.append("]");
        return out.toString();
    }
}
