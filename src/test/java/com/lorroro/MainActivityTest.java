/*
 * Checks MainActivity's Java-side services with Robolectric. These are how incoming intents pick
 * the URL passed to native code, opening files and links in other apps, account and device ids,
 * status bar and splash handling, screen broadcasts, call intents and the string helpers for
 * bundles and intents. Each test starts the activity through the TestApp rule and then reads one
 * of these: values returned to the caller, intents the shadow activity recorded as started, window
 * attributes, or lines in the recorded native-call text. Fake viewer and Skype activities are
 * registered with intent filters in the shadow package manager, so a test controls whether an
 * intent resolves.
 */
package com.lorroro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.lorroro.emailsend.EmailSend;
import com.lorroro.phonecall.PhoneCall;
import com.lorroro.skypecall.SkypeCall;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's intents and the calls the app's C++ side makes on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * This is the application context the activity also uses, so settings, accounts and broadcasts
     * set through it are what the activity sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowPackageManager packages() {
        return shadowOf(context.getPackageManager());
    }

    /** An installed activity that takes ACTION_VIEW of this MIME type or scheme. */
    private void installViewer(ComponentName viewer, String type, String scheme) throws Exception {
        packages().addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity only match filters that declare
        // CATEGORY_DEFAULT, so without it the viewer would never resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // When the type or the scheme is null, that part is left off and the filter matches on the
        // other part alone: files pass a MIME type, Skype passes a scheme.
        if (type != null)
            filter.addDataType(type);
        if (scheme != null)
            filter.addDataScheme(scheme);
        packages().addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void urlsComeBeforeLinksBeforeNotificationsAndIncompleteOnesAreIgnored() {
        // This intent carries a link, an openurl extra and notification extras at once, and only
        // the openurl value reaches native code.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link/1"))
                .putExtra("openurl", "https://open/1").putExtra("dataId", "42").putExtra("event", 3));
        app.assertCalled("MainActivity.onUrlNotificationAction(\"https://open/1\")");
        // Without openurl, the intent's data link wins over dataId and event.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link/2")).putExtra("dataId", "42").putExtra("event", 3));
        app.assertCalled("MainActivity.onUrlNotificationAction(\"https://link/2\")");
        // An intent with only dataId, or only event, is incomplete and produces no native
        // notification call.
        app.controller.newIntent(new Intent().putExtra("dataId", "42"));
        app.controller.newIntent(new Intent().putExtra("event", 3));
        assertFalse(app.text().contains("onNotificationAction"));
        // link/1 never shows up, so the first intent's data link was dropped once openurl was
        // present.
        assertFalse(app.text().contains("link/1"));
    }

    @Test
    public void filesOpenInAViewerThroughTheFileProviderAndLinksInTheNamedApp() throws Exception {
        MainActivity activity = app.start();
        String path = new File(activity.getFilesDir(), "doc.pdf").getPath();
        // A missing file gives an error string instead of an exception; an empty string, returned
        // later, marks success.
        assertEquals("file not exist", activity.openFile(path));
        assertEquals("false", activity.fileHaveAssociatedApplication(path));
        Files.write(new File(path).toPath(), new byte[] { 1 });
        // Even once the file exists, the answer stays "false" until some installed activity
        // accepts its MIME type.
        assertEquals("false", activity.fileHaveAssociatedApplication(path));
        // The viewer's filter uses the MIME type the .pdf extension maps to, so the file's type
        // lookup matches it.
        installViewer(new ComponentName("com.viewer", "com.viewer.View"), "application/pdf", null);
        assertEquals("true", activity.fileHaveAssociatedApplication(path));
        assertEquals("true", activity.fileHaveAssociatedApplicationDebug(path));

        assertEquals("", activity.openFile(path));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The viewer gets a content URI under the app's authority instead of a file path, and the
        // read-grant flag lets it open that URI.
        assertEquals("content://com.lorroro/files/doc.pdf", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
        assertNotEquals(0, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When the named package is installed, the link is sent to that package's component.
        assertEquals("", activity.openUrl("https://example.com/a", "com.lorroro"));
        Intent named = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lorroro.MainActivity", named.getComponent().getClassName());
        assertEquals("https://example.com/a", named.getDataString());
        // For a package that is not installed, openUrl falls back to a plain ACTION_VIEW intent.
        activity.openUrl("https://example.com/b", "not.installed");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        activity.rateApplicationDialog();
        // Rating opens the store page for the app's own package.
        assertEquals("market://details?id=com.lorroro", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void accountAndDeviceInfo() {
        MainActivity activity = app.start();
        // With no accounts the name is empty. Only accounts of type com.google count, so the
        // account added first is skipped.
        assertEquals("", activity.getGoogleAccountName());
        shadowOf(AccountManager.get(context)).addAccount(new Account("other@x.com", "com.other"));
        shadowOf(AccountManager.get(context)).addAccount(new Account("a@x.com", "com.google"));
        assertEquals("a@x.com", activity.getGoogleAccountName());

        // ANDROID_ID is written into the secure settings, so getDeviceID reads this value back.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        assertEquals("android-1", activity.getDeviceID());
        String installation = activity.getInstallationID();
        // The two calls must match, and the extended info string must end with the installation id
        // followed by the Android id, in that order.
        assertEquals(installation, activity.getInstallationID());
        assertTrue(activity.getAppExInfo().endsWith(" | installationId: " + installation + " | androidId: android-1"));
    }

    @Test
    public void statusBarColourWaitsForTheSplashScreen() {
        MainActivity activity = app.start();
        activity.showSplashScreen();
        // Idling the main looper runs the posted work that attaches the splash view to the window.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.m_splashScreen.getVisibility());
        assertTrue(activity.m_splashScreen.isAttachedToWindow());
        // 0xFFFF8000 is opaque alpha with red 255, green 128 and blue 0; while the splash shows,
        // this colour is not applied.
        activity.setStatusBarColor(255, 128, 0);
        assertNotEquals(0xFFFF8000, activity.getWindow().getStatusBarColor());

        activity.hideSplashScreen();
        assertEquals(View.GONE, activity.m_splashScreen.getVisibility());
        activity.setStatusBarColor(255, 128, 0);
        assertEquals(0xFFFF8000, activity.getWindow().getStatusBarColor());
        // Applying a colour clears the translucent-status flag, and resetting the colour sets it
        // again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.resetStatusBarColor();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        activity.setWindowSoftInputModeAdjustResize(true);
        // Masking with SOFT_INPUT_MASK_ADJUST drops the state bits of softInputMode, leaving only
        // resize (for true) or pan (for false).
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        activity.setWindowSoftInputModeAdjustResize(false);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // The height comes back as a decimal string, so it is parsed before the range check.
        assertTrue(Integer.parseInt(activity.statusBarHeight()) >= 0);
    }

    @Test
    public void screenBroadcastsReachTheNativeSideOnlyWhileLocked() {
        app.start();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // A screen-off broadcast while the device is not locked reaches no native callback.
        assertFalse(app.text().contains("deviceScreenOff"));
        // After the keyguard reports restricted input, a screen-on broadcast is what produces the
        // deviceScreenOff call.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        app.assertCalled("MainActivity.deviceScreenOff()");
    }

    @Test
    public void callIntentsAndSkypeFallsBackToTheStore() throws Exception {
        MainActivity activity = app.start();
        Intent email = EmailSend.createEmailSendIntent("a@x.com", activity);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The address is stored as the scheme-specific part of the intent's data.
        assertEquals("a@x.com", email.getData().getSchemeSpecificPart());
        Intent call = PhoneCall.createPhoneCallIntent("123", activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:123", call.getDataString());

        // Before any activity accepts the skype scheme, the intent points to the store page;
        // afterwards it targets that component with skype:bob?call.
        assertEquals("market://details?id=com.skype.raider", SkypeCall.createSkypeCallIntent("bob", activity).getDataString());
        ComponentName skype = new ComponentName("com.skype.raider", "com.skype.raider.Main");
        installViewer(skype, null, "skype");
        Intent skypeCall = SkypeCall.createSkypeCallIntent("bob", activity);
        assertEquals(skype, skypeCall.getComponent());
        assertEquals("skype:bob?call", skypeCall.getDataString());
    }

    @Test
    public void bundleAndIntentToString() {
        Bundle inner = new Bundle();
        // Arrays and a nested bundle check that the string form lists array contents and recurses
        // into inner bundles.
        inner.putLongArray("l", new long[] { 7 });
        Bundle bundle = new Bundle();
        bundle.putIntArray("a", new int[] { 1, 2 });
        bundle.putStringArray("s", new String[] { "x" });
        bundle.putBundle("b", inner);
        String text = MainActivity.bundleToString(bundle);
        assertTrue(text, text.startsWith("Bundle[") && text.contains("a=[1, 2]") && text.contains("s=[x]")
                && text.contains("b=Bundle[l=[7]]"));
        // A null bundle prints as Bundle[null] while a null intent gives null; an intent prints as
        // its own text followed by its extras bundle.
        assertEquals("Bundle[null]", MainActivity.bundleToString(null));
        assertNull(MainActivity.intentToString(null));
        assertEquals("Intent { act=v } Bundle[null]", MainActivity.intentToString(new Intent("v")));
    }
}
