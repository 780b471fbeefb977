package com.mivalio.fcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Gets the device's push token from the push client.
 */
public class FCMInstanceIdService {

    /**
     * Hands the token to the listener on the main thread of the context; a failed request or an
     * empty token calls onFailure.
     */
    public static void setCallback(final FCMTokenInterface listener, Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(ContextCompat.getMainExecutor(context), task -> {
            if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult()))
                listener.onTokenReceived(task.getResult());
            else
                listener.onFailure();
        });
    }
}
