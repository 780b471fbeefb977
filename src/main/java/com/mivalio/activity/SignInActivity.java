/*
 * Signs a user in with e-mail and password and sends them to the screen their account state needs.
 * onCreate fills in the e-mail passed by the opener and keeps the country and continent codes. The
 * sign-in button and the keyboard's done action both run validate before login. A successful login
 * parses the user, may change the device type and user ID, saves the user and passes it to
 * openNextScreen, which is package-visible and static. The forgot-password and sign-up links pass
 * on the typed e-mail with from_screen 102 and use shared-element transitions where the platform
 * supports them.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with e-mail and password. from_screen tells the opener: 101 CheckEmailActivity, 103
 * SignUpActivity (its "sign up" link then goes back to it).
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private MaterialEditText metEmail, metPassword;
    private ValidateClass validateClass;
    /**
     * Come from the opener's extras and are passed on unchanged in ipConfig and to SignUpActivity;
     * both are null when no extras were given.
     */
    private String countryCode, continentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        mActivity = this;
        validateClass = new ValidateClass(this);
        metEmail = findViewById(R.id.email);
        metPassword = findViewById(R.id.password);
        // setFilters replaces any filters the field had, leaving only the emoji filter.
        metEmail.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
        // These names match the shared-element pairs used below, so the fields animate between
        // screens on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            metEmail.setTransitionName("activity_email_transition");
            metPassword.setTransitionName("activity_password_transition");
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            metEmail.setText(Utils.assign(bundle.getString("email_or_phone"), ""));
            countryCode = bundle.getString("country_code");
            continentCode = bundle.getString("continent_code");
        }
        // The keyboard's done action signs in only after validation passes; returning false in
        // other cases lets the default handling run.
        metPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && validate()) {
                login();
                return true;
            }
            return false;
        });
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.btnSignIn),
                findViewById(R.id.tvForgotPassword), findViewById(R.id.tvSignUp));
    }

    /**
     * Checks, in order, for a non-empty e-mail, a valid e-mail and a non-empty password. The first
     * failure focuses that field, and its showSnackAndRequestFocus return value becomes the
     * result.
     */
    private boolean validate() {
        if (Utils.isEmpty(metEmail))
            return validateClass.showSnackAndRequestFocus(metEmail, getString(R.string.please_enter_your_email_address));
        if (!validateClass.isEmailValid(Utils.get(metEmail)))
            return validateClass.showSnackAndRequestFocus(metEmail, getString(R.string.invalid_email));
        if (Utils.isEmpty(metPassword))
            return validateClass.showSnackAndRequestFocus(metPassword, getString(R.string.password_field_required));
        return true;
    }

    private void login() {
        Utils.hideSoftKeyboard(this);
        Location location = LocationUtils.getLastLocation(this);
        // ipConfig puts the opener's country and continent codes in one JSON object; a null code
        // leaves its key out, because JSONObject.put with null removes the key.
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", Utils.get(metEmail))
                .add("password", Utils.get(metPassword))
                .add("ipConfig", jsonConfig)
                .add("latitude", location.getLatitude())
                .add("longitude", location.getLongitude())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).login(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // The first-run flag is turned off as soon as a login succeeds.
                Dependencies.setFirstTime(mActivity, false);
                UserData userData = new UserData();
                try {
                    userData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When UIManager.isWhiteLabel is false, a device type or new user ID sent by the
                // server replaces the stored or returned value; otherwise both stay as they are.
                if (!UIManager.isWhiteLabel()) {
                    if (userData.getData().getAndroidDeviceType() != null)
                        Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                    if (userData.getData().getNewUserId() != null)
                        userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                }
                // The user is saved before openNextScreen runs.
                Utils.saveUserInfo(mActivity, userData);
                // Credits are stored only when the response includes them.
                if (userData.getData().getVendorDetails().getCredits() != null)
                    AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());
                openNextScreen(mActivity, userData);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Routes a signed-in user as the launcher does: OTPActivity while the phone is unverified and
     * OTP is required, SignupCustomFieldsActivity while registration is pending (status 2 to 6 or
     * 8), MakePaymentActivity for pending dues, else the offerings. The next screen is the only
     * one left in the task.
     */
    static void openNextScreen(Activity activity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        VendorDetails vendorDetails = userData.getData().getVendorDetails();
        // The OTP check runs first, so an unverified phone goes to OTPActivity whatever the
        // registration status is.
        if (vendorDetails.getIsPhoneVerified() == 0 && AppConfig.getConfig(activity).getIsOtpRequired()) {
            Transition.startActivity(activity, OTPActivity.class, bundle, true);
            return;
        }
        // Any status not listed, such as 0 or 7, starts no screen.
        switch (vendorDetails.getRegistrationStatus()) {
            case 1:
                // Payment comes first only when the config shows the payment screen and the
                // pending amount is above zero; the amount to pay is sent as VALUE_PAYMENT.
                if (AppConfig.getConfig(activity).getShowPaymentScreen() && vendorDetails.getPendingAmount() > 0) {
                    bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData));
                    bundle.putBoolean("is_pending_payment", true);
                    Transition.startActivity(activity, MakePaymentActivity.class, bundle, true);
                } else {
                    CommonAPIUtils.getSuperCategories(userData, activity, true, true);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                Transition.startActivity(activity, SignupCustomFieldsActivity.class, bundle, true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every link and button below returns early whenever Utils.preventMultipleClicks returns
        // false.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.btnSignIn:
                if (validate())
                    login();
                break;
            case R.id.tvForgotPassword: {
                Bundle bundle = new Bundle();
                bundle.putString("email_or_phone", Utils.get(metEmail));
                // from_screen 102 marks sign-in as the opener for the next screen.
                bundle.putInt("from_screen", 102);
                Intent intent = new Intent(this, ForgotPasswordActivity.class).putExtras(bundle);
                // On API 21 and later the e-mail field moves into the next screen as a shared
                // element; older versions use a plain Transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            Pair.create((View) metEmail, "activity_email_transition")).toBundle());
                else
                    Transition.transit(this, ForgotPasswordActivity.class, bundle);
                break;
            }
            case R.id.tvSignUp: {
                // When sign-in was opened from SignUpActivity (103), sign up goes back to it
                // instead of opening another sign-up screen.
                if (getIntent().getIntExtra("from_screen", 0) == 103) {
                    onBackPressed();
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("email_or_phone", Utils.get(metEmail));
                bundle.putString("country_code", countryCode);
                bundle.putString("continent_code", continentCode);
                bundle.putInt("from_screen", 102);
                Intent intent = new Intent(this, SignUpActivity.class).putExtras(bundle);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            Pair.create((View) metEmail, "activity_email_transition"),
                            Pair.create((View) metPassword, "activity_password_transition")).toBundle());
                else
                    Transition.transit(this, SignUpActivity.class, bundle);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When from_screen is set on API 21 and later, back reverses the shared-element animation;
        // in every other case Transition.exit is used.
        if (getIntent().getIntExtra("from_screen", 0) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            Transition.exit(this);
    }
}
