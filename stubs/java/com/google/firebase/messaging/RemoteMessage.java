/*
 * Stand-in for Firebase's RemoteMessage: a push message read from the extras it arrives with,
 * its data map and the from, to, message id and type fields.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle m_extras;

    public RemoteMessage(Bundle extras) {
        m_extras = extras;
    }

    /** Every string extra but the message's own fields. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : m_extras.keySet()) {
            if (!key.equals("from") && !key.equals("message_type") && !key.startsWith("google.")
                    && m_extras.get(key) instanceof String)
                data.put(key, m_extras.getString(key));
        }
        return data;
    }

    public String getFrom() {
        return m_extras.getString("from");
    }

    public String getTo() {
        return m_extras.getString("google.to");
    }

    public String getMessageId() {
        return m_extras.getString("google.message_id");
    }

    public String getMessageType() {
        return m_extras.getString("message_type");
    }
}
