/*
 * Lets the user request a password-reset link by email. The field is prefilled from the
 * "email_or_phone" extra. Both the keyboard Done action and the send button run requestResetLink,
 * which validates the input and then calls getLink to post the email and device type to the
 * forgot-password endpoint. On success a dialog is shown whose OK button leaves the screen through
 * onBackPressed, and success and failure each log a Firebase Analytics event.
 */
package com.mivalio.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.gokada.userapp.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private MaterialEditText mEmailView;
    /**
     * Back-button id compared in onClick; the button is registered through
     * Utils.setOnClickListener in onCreate.
     */
    private final int iBack = R.id.ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivalio.R.layout.activity_forgot_password);
        // Must be set before any request, because the ResponseResolver and the success dialog both
        // use mActivity.
        mActivity = this;
        mEmailView =  findViewById(com.mivalio.R.id.email);
        // Returning true for Done consumes the event; other editor actions return false and fall
        // through to default handling.
        mEmailView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                requestResetLink();
                return true;
            }
            return false;
        });

        // setTransitionName exists only from API 21, so the shared-element name is applied only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEmailView.setTransitionName("activity_email_transition");
        }

        // Prefilled from the launching screen's extra, with an empty string as the default.
        mEmailView.setText(Utils.assign(getIntent().getStringExtra("email_or_phone"),""));

        findViewById(com.mivalio.R.id.btnSendLink).setOnClickListener(view -> requestResetLink());

        Utils.setOnClickListener(this, findViewById(R.id.ibBack));
    }

    /**
     * Validates the entered email and, if it is valid, requests a password reset link.
     * Validation errors are shown to the user and no request is made.
     */

    private void requestResetLink() {

        // Reset errors.
        mEmailView.setError(null);

        // Store values at the time of the request.
        String email =  Utils.get(mEmailView);

        /* Check Email address is valid or not*/
        if (Utils.isEmpty(email)) {
            // Empty input is checked first, so it gets the "required" message rather than the
            // invalid-format one.
            new ValidateClass(this).showSnackAndRequestFocus(mEmailView,getString(com.mivalio.R.string.email_field_required));
        } else if (!Utils.isEmailValid(email)) {
            new ValidateClass(this).showSnackAndRequestFocus(mEmailView,getString(com.mivalio.R.string.enter_valid_email));
        } else {
            getLink(email);
        }
    }

    private void getLink(String email) {

        CommonParams commonParams = new CommonParams.Builder()
                .add("email", email)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();

        RestClient.getApiInterface(this).forgotPassword(commonParams.getMap()).enqueue(
                new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(final BaseModel baseModel) {
                        // The dialog's listener calls onBackPressed, so confirming a successful
                        // request closes this screen.
                        new AlertDialog.Builder(mActivity)
                                .message(baseModel.getMessage())
                                .button(com.mivalio.R.string.ok_text)
                                .listener((dialog, data) -> onBackPressed()).build().show();
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
                    }

                    @Override
                    public void failure(APIError error) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The click is ignored whenever Utils.preventMultipleClicks returns false.
        if(!Utils.preventMultipleClicks()){
            return;
        }

        if(v.getId() == iBack){
                onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // A non-zero "from_screen" extra finishes with the reverse shared-element transition on
        // API 21 and later, or with a plain finish before that. Without the extra, the screen
        // exits through Transition.exit.
        if(getIntent().getIntExtra("from_screen",0) != 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            Transition.exit(this);
        }
    }
}
