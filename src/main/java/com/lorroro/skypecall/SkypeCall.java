/*
 * Builds a Skype call intent for a given name. It tries two Skype activities in turn, checking
 * each with isIntentAvailable against the activity's package manager. If neither resolves, it
 * falls back to goToMarket's store-page intent, and the caller starts whichever intent is
 * returned.
 */
package com.lorroro.skypecall;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

public class SkypeCall {
    public static Intent createSkypeCallIntent(String name, QtActivity qtActivity) {

        Intent skypeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + name + "?call"));
        // Both attempts below reuse this one intent, because setComponent changes it in place and
        // returns it.
        skypeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // First try the Skype main activity
        if (isIntentAvailable(skypeIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main")), qtActivity))
            return skypeIntent;

        // If failed - try the Skype out-call activity
        if (isIntentAvailable(skypeIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.contactsync.ContactSkypeOutCallStartActivity")), qtActivity))
            return skypeIntent;

        // Reached only when neither component resolves; the shared intent still holds the second
        // component but is dropped.
        System.out.println("Skype application is not installed.");

        return goToMarket(qtActivity);
   }

    public static boolean isIntentAvailable(Intent intent, QtActivity qtActivity) {
        final PackageManager packageManager = qtActivity.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, so an empty
        // list means startActivity would find no handler.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static Intent goToMarket(QtActivity qtActivity) {
        Uri uri = Uri.parse("market://details?id=com.skype.raider");
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        rateAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return rateAppIntent;
    }
}
