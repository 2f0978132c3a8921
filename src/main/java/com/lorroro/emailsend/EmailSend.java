/*
 * Builds an ACTION_SENDTO intent with a mailto URI for the given recipient and returns it without
 * starting it, leaving the launch to the caller.
 */
package com.lorroro.emailsend;

import android.content.Intent;
import android.net.Uri;

import org.qtproject.qt5.android.bindings.QtActivity;

public class EmailSend {

     public static Intent createEmailSendIntent(String recipient, QtActivity act) {
        System.out.println("*** EmailSend.java ***" + recipient);
        // Uri.fromParts encodes the recipient as the scheme-specific part, so its characters are
        // escaped rather than parsed as URI syntax.
        Uri uri = Uri.fromParts("mailto", recipient, null);
        return new Intent(Intent.ACTION_SENDTO, uri);
    }
}
