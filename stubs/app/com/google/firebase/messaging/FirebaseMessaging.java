// Stand-in for the Firebase Cloud Messaging client (push service not available here): makes the token locally.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    /** The same token for the life of the process, as the real client keeps it until rotated. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
