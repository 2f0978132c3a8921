/*
 * Drives MainActivity with Robolectric from the launcher intent through a full lifecycle and
 * checks each phase by what it leaves behind: calls recorded by the TestApp rule, window flags,
 * registered receivers, the latest dialog and Android log lines. The single test runs start,
 * pause, stop, a restart with a second stop, and destroy in that order, because each check reads
 * state that the earlier steps built up. The recorded text grows over the whole run, so later
 * counts include calls made by earlier steps.
 */
package com.lorroro;

import android.content.Intent;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    /**
     * JUnit makes a new instance for each test method, so each test gets its own rule, with its
     * own controller and recorded call text.
     */
    @Rule
    public TestApp app = new TestApp();

    @Test
    public void startRegistersNativesLogsThroughTheNativeLoggerAndStopDestroysIt() {
        MainActivity activity = app.start();
        ActivityController<MainActivity> controller = app.controller;

        assertEquals(activity, MainActivity.getInstance());
        assertTrue(activity.isActive());
        // Only the translucent-status bit is masked out, because the flags word also holds other
        // window flags that vary.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        app.assertCalled("MainActivity.registerNatives()");
        app.assertCalled("MainActivity.registerFingerprintNatives()");
        app.assertCalled("MainActivity.registerQBOSSONatives()");
        app.assertCalled("MainActivity.createLogger() -> holder");
        app.assertCalled("jni_Logger.onDebug(\"MainActivity.java MainActivity.handleIntent: No approval ID\")");
        // The expected text stops right after "SERIAL: ", so the check does not depend on the
        // device's serial value.
        app.assertCalled("jni_Logger.onDebug(\"MainActivity.java getAppExInfo: SERIAL: ");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
        // No Play Store here: its dialog shows, and the native side hears of no GCM.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app.text().contains("onGCMAvailable"));
        app.assertCalled("MainActivity.activityOnResume()");

        controller.pause();
        // Pausing clears the active flag that resume set.
        assertFalse(activity.isActive());
        app.assertCalled("MainActivity.activityOnPause()");

        controller.stop();
        app.assertCalled("MainActivity.destroyLogger()");
        // Stopped again after a restart, the one logger is not destroyed twice.
        controller.restart().stop();
        // Splitting on the call marker gives one piece more than the number of calls, so a length
        // of 2 means destroyLogger ran once, even after the second stop.
        assertEquals(2, app.text().split("native MainActivity.destroyLogger\\(\\)").length);
        controller.destroy();
        // Destroying must unregister the SCREEN_OFF receiver that starting registered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
        // Without the native logger, log lines go to the Android log.
        assertTrue(ShadowLog.getLogsForTag("MainActivity.java").stream()
                .anyMatch(l -> l.msg.equals("MainActivity.onDestroy")));
    }
}
