/*
 * Builds, but does not start, an intent that dials the given number directly.
 */
package com.lorroro.phonecall;

import android.content.Intent;
import android.net.Uri;

import org.qtproject.qt5.android.bindings.QtActivity;

public class PhoneCall {
    public static Intent createPhoneCallIntent(String name, QtActivity qtActivity) {
        System.out.println("*** PhoneCall.java ***" + name);
        // Uri.parse takes the string as given, so name must already suit the tel: scheme.
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + name));
   }
}
