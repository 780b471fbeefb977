package com.mivalio.socialLogin.facebook;

/**
 * Outcome of a Facebook sign-in.
 */
public interface OnFacebookLoginListener {
    void onSocialLogin(int loginType, FacebookLoginData fbLoginData);

    void onCancel();

    void onError();
}
