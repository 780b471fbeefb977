package com.mivalio.socialLogin.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Receives the signed-in Google account.
 */
public interface OnGoogleLoginListener {
    void onSocialLogin(GoogleSignInAccount googleLoginData);
}
