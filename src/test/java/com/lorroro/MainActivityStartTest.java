package com.lorroro;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity launched from the launcher intent, through create, start and resume,
 * then pause and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Rule
    public NativeOutput natives = new NativeOutput();

    @Test
    public void startRegistersNativesLogsThroughTheNativeLoggerAndStopDestroysIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.lorroro");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        assertEquals(activity, MainActivity.getInstance());
        assertTrue(activity.isActive());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        natives.assertCalled("MainActivity.registerNatives()");
        natives.assertCalled("MainActivity.registerFingerprintNatives()");
        natives.assertCalled("MainActivity.registerQBOSSONatives()");
        natives.assertCalled("MainActivity.createLogger() -> holder");
        natives.assertCalled("jni_Logger.onDebug(\"MainActivity.java MainActivity.handleIntent: No approval ID\")");
        natives.assertCalled("jni_Logger.onDebug(\"MainActivity.java getAppExInfo: SERIAL: ");
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
        // No Play Store here: its dialog shows, and the native side hears of no GCM.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(natives.text().contains("onGCMAvailable"));
        natives.assertCalled("MainActivity.activityOnResume()");

        controller.pause();
        assertFalse(activity.isActive());
        natives.assertCalled("MainActivity.activityOnPause()");

        controller.stop();
        natives.assertCalled("MainActivity.destroyLogger()");
        controller.destroy();
        // Without the native logger, log lines go to the Android log.
        assertTrue(ShadowLog.getLogsForTag("MainActivity.java").stream()
                .anyMatch(l -> l.msg.equals("MainActivity.onDestroy")));
    }
}
