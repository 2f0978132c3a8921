/*
 * Stand-in for Firebase's FirebaseInstanceId, whose tokens come from Google's servers: a random
 * token made on the first request and the same one after, handed back through a Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();
    private String m_token;

    public static FirebaseInstanceId getInstance() {
        return s_instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (m_token == null)
            m_token = UUID.randomUUID().toString();
        final String token = m_token;
        return Tasks.forResult((InstanceIdResult) () -> token);
    }
}
