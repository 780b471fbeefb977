package com.mivalio.socialLogin.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mivalio.utility.Log;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs in with Facebook through the Facebook SDK, then reads the user's id, name and e-mail
 * from the Graph API and hands them to the listener as login type 1.
 */
public class FacebookLogin {
    private static final int LOGIN_TYPE_FACEBOOK = 1;
    private static final String TAG = "FacebookLogin";
    private final Activity activity;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers the sign-in callback; the returned manager must receive the activity's results.
     */
    public CallbackManager loginViaFacebook(final OnFacebookLoginListener listener) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    if (object == null || response.getError() != null) {
                        Log.e(TAG, "Profile not read: " + response.getError());
                        listener.onError();
                        return;
                    }
                    listener.onSocialLogin(LOGIN_TYPE_FACEBOOK, readProfile(object));
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Sign-in failed: " + error.getMessage());
                listener.onError();
            }
        });
        return callbackManager;
    }

    private static FacebookLoginData readProfile(JSONObject object) {
        return new FacebookLoginData(object.optString("id"), object.optString("first_name"),
                object.optString("last_name"), object.optString("email"));
    }

    public void doLogin() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }
}
