package com.mivalio.socialLogin.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.mivalio.utility.Log;

/**
 * Signs in with Google: opens the Google sign-in screen and hands the chosen account (with its
 * e-mail and profile) to the listener when the result comes back.
 */
public class GoogleLogin {
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private static final String TAG = "GoogleLogin";
    private final Activity activity;
    private OnGoogleLoginListener listener;

    public GoogleLogin(Activity activity) {
        this.activity = activity;
    }

    public void createGoogleClient(OnGoogleLoginListener listener) {
        this.listener = listener;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
        activity.startActivityForResult(client.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_GOOGLE_SIGN_IN || listener == null)
            return;
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            if (account != null)
                listener.onSocialLogin(account);
        } catch (ApiException e) {
            Log.e(TAG, "Sign-in failed, status " + e.getStatusCode());
        }
    }
}
