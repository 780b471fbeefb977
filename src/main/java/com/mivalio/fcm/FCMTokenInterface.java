package com.mivalio.fcm;

/**
 * Receives the device's push token, or a failure to get one.
 */
public interface FCMTokenInterface {
    void onTokenReceived(String token);

    void onFailure();
}
