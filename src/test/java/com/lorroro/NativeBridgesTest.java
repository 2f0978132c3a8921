/*
 * Exercises the Java objects that pass events on to native code, checking each one by the call
 * text the TestApp rule records or by Android log lines. Fingerprint results are driven through
 * Robolectric's fingerprint shadow, and the sign-in web view through its web view client. The
 * Firebase helper is checked through logs and through an upload that lands under a local storage
 * directory. The remaining tests build JNI wrappers directly from numeric handles and check their
 * callbacks, the result an IabException carries, and the intent service's log line.
 */
package com.lorroro;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.analytics.Logger;
import com.lorroro.fingerprint.Fingerprint;
import com.lorroro.googleanalytics.GoogleAnalyticsLogger;
import com.lorroro.inapppurchases.Controller;
import com.lorroro.inapppurchases.util.IabException;
import com.lorroro.jni.UserMessageSender;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fingerprint, the sign-in web view, Firebase helper, analytics logger, the JNI objects and
 * in-app billing results, as the app's C++ side uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgesTest {
    @Rule
    public TestApp app = new TestApp();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns true when any log line under the tag equals the message exactly, not when it merely
     * contains it.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void fingerprintResultsReachTheNativeSide() {
        ShadowFingerprintManager scanner = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        // Detected hardware plus one enrolled fingerprint is the setup under which
        // scannerAvailable returns true.
        scanner.setIsHardwareDetected(true);
        scanner.setDefaultFingerprints(1);
        Fingerprint fingerprint = Fingerprint.instance(app.start());
        assertTrue(fingerprint.scannerAvailable());

        assertTrue(fingerprint.authenticate());
        // The shadow reports failure and success to the callback that authenticate registered, so
        // authenticate must come first.
        scanner.authenticationFails();
        app.assertCalled("fingerprint_Fingerprint.authenticationFail(\"Authentication failed\")");
        scanner.authenticationSucceeds();
        app.assertCalled("fingerprint_Fingerprint.authenticationSuccess()");
        // Help and error are called directly on the object, which serves as the callback; the
        // error's id is passed on with its message.
        fingerprint.onAuthenticationHelp(1, "move");
        app.assertCalled("fingerprint_Fingerprint.authenticationHelp()");
        fingerprint.onAuthenticationError(5, "Canceled");
        app.assertCalled("fingerprint_Fingerprint.authenticationError(\"Canceled\") errMsgId 5");
        assertTrue(fingerprint.cancelAuthentication());

        scanner.setIsHardwareDetected(false);
        assertFalse(fingerprint.scannerAvailable());
        // With the hardware gone, starting and cancelling both report false.
        assertFalse(fingerprint.authenticate());
        assertFalse(fingerprint.cancelAuthentication());
    }

    @Test
    public void signInWebViewReportsRedirectOrCancelAndCloses() {
        app.start();
        QBOSSO sso = QBOSSO.instance();
        sso.openWebView("https://sign.in/start", "https://app/callback");
        WebView web = sso.m_web;
        assertEquals("https://sign.in/start", shadowOf(web).getLastLoadedUrl());
        // A second open while a view is up is ignored, so the view still shows the first URL.
        sso.openWebView("https://sign.in/other", "https://app/callback");
        assertEquals("https://sign.in/start", shadowOf(web).getLastLoadedUrl());

        // A page start on another URL leaves the view open; a page under the callback URL reports
        // success and removes the layout.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://sign.in/next", null);
        assertEquals(sso.m_web, web);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app/callback?code=1", null);
        app.assertCalled("QBOSSO.authRedirectSuccess(\"https://app/callback?code=1\")");
        assertNull(sso.m_webLayout);

        sso.openWebView("https://sign.in/again", "https://app/callback");
        // The layout's first child is the close control; clicking it reports a cancel and drops
        // the web view.
        sso.m_webLayout.getChildAt(0).performClick();
        app.assertCalled("QBOSSO.authCancelled()");
        assertNull(sso.m_web);
    }

    @Test
    public void firebaseHelperLogsThroughTheAppAndUploadsUnderTheStoragePath() throws Exception {
        app.start();
        FirebaseHelper.crashlyticsPutLog("hello");
        app.assertCalled("jni_Logger.onDebug(\"FirebaseHelper crashlyticsPutLog...\")");
        FirebaseHelper.crashlyticsSetUserId("u1");
        FirebaseHelper.crashlyticsSetAdditionalInfo("k", "v");
        assertTrue(logged("FirebaseCrashlytics", "log: hello"));
        assertTrue(logged("FirebaseCrashlytics", "user id: u1"));
        assertTrue(logged("FirebaseCrashlytics", "custom key: k = v"));
        // crashlyticsCrash throws a RuntimeException whose message is Test Crash.
        assertEquals("Test Crash", assertThrows(RuntimeException.class, FirebaseHelper::crashlyticsCrash).getMessage());

        File file = new File(context.getFilesDir(), "log.txt");
        // The nanoTime value in the content makes a stale file from an earlier run fail the
        // comparison.
        String data = "data " + System.nanoTime();
        Files.write(file.toPath(), data.getBytes());
        FirebaseHelper.storageUploadFile(file.getPath(), "logs/u1");
        shadowOf(Looper.getMainLooper()).idle();
        // The upload places the file under target/firebase-storage at the given path and keeps its
        // file name.
        assertEquals(data, new String(Files.readAllBytes(new File("target/firebase-storage/logs/u1/log.txt").toPath())));
    }

    @Test
    public void analyticsLoggerForwardsLevelsAtOrAboveItsOwnAndErrorsAlways() {
        app.start();
        GoogleAnalyticsLogger logger = new GoogleAnalyticsLogger();
        // At the default level, verbose and info are dropped while warn passes.
        logger.verbose("v1");
        logger.info("i1");
        logger.warn("w1");
        logger.setLogLevel(Logger.LogLevel.VERBOSE);
        logger.verbose("v2");
        logger.info("i2");
        // At ERROR, warn is dropped but errors still pass, and an exception is passed on as its
        // message.
        logger.setLogLevel(Logger.LogLevel.ERROR);
        logger.warn("w2");
        logger.error("e1");
        logger.error(new Exception("x1"));
        String out = app.text();
        assertFalse(out.contains("v1") || out.contains("i1") || out.contains("w2"));
        app.assertCalled("googleanalytics_GoogleAnalyticsLogger.onWarn(\"w1\")");
        app.assertCalled("googleanalytics_GoogleAnalyticsLogger.onVerbose(\"v2\")");
        app.assertCalled("googleanalytics_GoogleAnalyticsLogger.onInfo(\"i2\")");
        app.assertCalled("googleanalytics_GoogleAnalyticsLogger.onError(\"e1\")");
        app.assertCalled("googleanalytics_GoogleAnalyticsLogger.onException(\"x1\")");
    }

    @Test
    public void jniObjectsForwardToTheirNativeCallbacks() {
        app.start();
        // The numbers are handles for the native objects; logger() returns the logger set on the
        // line before.
        Controller controller = new Controller(7);
        controller.setLogger(new com.lorroro.jni.Logger(8));
        controller.logger().warning("w");
        controller.logger().error("e");
        app.assertCalled("jni_Logger.onWarning(\"w\")");
        app.assertCalled("jni_Logger.onError(\"e\")");
        UserMessageSender sender = new UserMessageSender(9);
        sender.info("i");
        sender.warning("w");
        sender.error("e");
        // question returns an int, which is 0 in this run.
        assertEquals(0, sender.question("q?"));
        app.assertCalled("jni_UserMessageSender.onInfo(\"i\")");
        app.assertCalled("jni_UserMessageSender.onWarning(\"w\")");
        app.assertCalled("jni_UserMessageSender.onError(\"e\")");
        app.assertCalled("jni_UserMessageSender.onQuestion(\"q?\")");
    }

    @Test
    public void iabExceptionCarriesItsResult() {
        Exception cause = new Exception("cause");
        // The result holds the code and message, and the exception's own message is that same
        // message.
        IabException e = new IabException(3, "Billing unavailable", cause);
        assertEquals("Billing unavailable", e.getMessage());
        assertEquals("Billing unavailable", e.getResult().getMessage());
        assertEquals(cause, e.getCause());
        // A null result is refused with a NullPointerException.
        assertThrows(NullPointerException.class, () -> new IabException(null));
    }

    @Test
    public void mainIntentServiceLogsEachIntent() {
        // buildService(...).create() gives a live service, so onHandleIntent can be called
        // directly without queueing a start.
        Robolectric.buildService(MainIntentService.class).create().get().onHandleIntent(new Intent("x"));
        assertTrue(logged("MainIntentService", "::onHandleIntent"));
    }
}
