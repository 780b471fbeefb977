/*
 * Entry screen for signing in: it takes an email address, asks the server whether that account
 * exists, and opens the sign-in or sign-up screen; it also starts Facebook or Google sign-in and a
 * guest (demo) sign-up. onCreate runs init, setData and setListener in that order, so the views
 * and login helpers exist before launch extras and remote configuration decide what is shown.
 * Country and continent codes from the launching intent are kept in fields, sent as an ipConfig
 * JSON object with guest, token and social requests, and forwarded to the next screen. Social
 * callbacks store the provider's account data in a field and then call socialLogin with 1 or 2,
 * whose response is saved through Utils.saveUserInfo before routing to OTP, payment or category
 * loading. Guest sign-up can hand off to access-token login, whose failure can start guest sign-up
 * again, and both rely on the guest flag kept in Dependencies.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.socialLogin.facebook.FacebookLogin;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.socialLogin.facebook.OnFacebookLoginListener;
import com.mivalio.socialLogin.google.GoogleLogin;
import com.mivalio.socialLogin.google.OnGoogleLoginListener;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFacebookLoginListener so FacebookLogin can report back through onSocialLogin,
 * onCancel and onError, and View.OnClickListener so a single onClick handles the views registered
 * in init.
 */
public class CheckEmailActivity extends BaseActivity implements OnFacebookLoginListener, View.OnClickListener {

    /**
     * Returned by FacebookLogin.loginViaFacebook in init; onActivityResult forwards results to it,
     * so it has to be set before any Facebook result arrives.
     */
    private CallbackManager callbackManager;
    private FacebookLogin facebookLogin;
    /**
     * Last Facebook account data from onSocialLogin; socialLogin(1) reads the email and social
     * user id from it, and the sign-up fallback passes it on as a serializable.
     */
    private FacebookLoginData fbLoginData;
    private GoogleLogin googleLogin;
    /**
     * Last Google account from the Google listener; socialLogin(2) reads its email and id, and it
     * is handed to SignUpActivity as a parcelable when the server asks for sign-up.
     */
    private GoogleSignInAccount googleLoginData;

    private MaterialEditText metEmail;
    private LinearLayout rlFacebook, rlGoogle;
    private ValidateClass validateClass;
    /**
     * Taken from the launching intent in setData; both stay null when the intent has no extras.
     */
    private String countryCode;
    private String continentCode;
    private TextView tvServer, tvDeviceType, tvAppFlavor, tvContinueWith, tvGuestLogin;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        mActivity = this;
        // init must run first: setData and setListener use the views and login helpers it looks
        // up.
        init();
        setData();
        setListener();
    }

    /**
     * Looks up views, attaches the shared click listener and creates the Facebook and Google
     * helpers; the Continue button is kept only as a local because onClick identifies it by id.
     */
    private void init() {
        metEmail = findViewById(R.id.metEmail);
        rlFacebook = findViewById(R.id.rlFacebook);
        rlGoogle = findViewById(R.id.rlGoogle);
        tvServer = findViewById(R.id.tvServerName);
        tvDeviceType = findViewById(R.id.tvDeviceType);
        tvAppFlavor = findViewById(R.id.tvAppFlavor);
        Button btnContinue = findViewById(R.id.btnContinue);
        tvContinueWith = findViewById(R.id.tvContinueWith);
        tvGuestLogin = findViewById(R.id.tvGuestLogin);
        // Installs the shared filter from FilterUtils as the email field's only input filter,
        // replacing any filters set in the layout.
        metEmail.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
        validateClass = new ValidateClass(mActivity);

        facebookLogin = new FacebookLogin(mActivity);
        googleLogin = new GoogleLogin(this);
        // Registers this activity with the Facebook login flow and keeps the CallbackManager so
        // onActivityResult can forward results to it.
        callbackManager = facebookLogin.loginViaFacebook(CheckEmailActivity.this);

        // All seven clickable views route to onClick, which switches on the view id.
        Utils.setOnClickListener(this, tvServer, tvDeviceType, tvAppFlavor, rlFacebook, rlGoogle, btnContinue, tvGuestLogin);
        // Adds the underline flag while keeping the view's existing paint flags.
        tvGuestLogin.setPaintFlags(tvGuestLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Reads launch extras and remote configuration to decide which sign-in options and developer
     * labels are visible.
     */
    private void setData() {
        // Clears any product selection held in Dependencies each time this screen is created.
        Dependencies.setSelectedProductsArrayList(null);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            countryCode = bundle.getString("country_code");
            continentCode = bundle.getString("continent_code");
        }
        Datum appConfigSettings = AppConfig.getConfig(this);
        // Without remote configuration both social buttons are hidden; otherwise each appears only
        // when its own flag is true.
        rlFacebook.setVisibility(appConfigSettings != null && appConfigSettings.getIsFacebookRequired() ? View.VISIBLE : View.GONE);
        rlGoogle.setVisibility(appConfigSettings != null && appConfigSettings.getIs_google_required() ? View.VISIBLE : View.GONE);
        // The continue-with label keeps its space but is hidden (INVISIBLE) when config exists
        // with neither provider enabled, and is removed (GONE) when there is no config at all;
        // e.g. Facebook off and Google on gives VISIBLE.
        tvContinueWith.setVisibility(appConfigSettings != null ? (appConfigSettings.getIsFacebookRequired() || appConfigSettings.getIs_google_required() ? View.VISIBLE : View.INVISIBLE) : View.GONE);
        // Server, device-type and flavor labels show only in non-release builds; tapping them
        // opens AppManager's switch dialogs.
        tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvDeviceType.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvAppFlavor.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);

        tvServer.setText(Config.getCurrentAppModeName(mActivity));
        // Label and value are put on two lines: the device type string, a newline, then the
        // integer device type.
        tvDeviceType.setText(String.format(Locale.ENGLISH, "%s%d", getString(R.string.device_type) + "\n", Dependencies.getDeviceType(mActivity)));
        tvAppFlavor.setText(String.format(Locale.ENGLISH, "%s%s", getString(R.string.app_flavor) + "\n", AppManager.getInstance().getAppFlavor()));

        // When guest login is disabled or config is absent, the stored guest flag is also cleared,
        // so a later access-token failure in loginViaAccessToken shows a snackbar instead of
        // starting guest sign-up.
        if (appConfigSettings != null && appConfigSettings.isGuestLogin()) {
            tvGuestLogin.setVisibility(View.VISIBLE);
        } else {
            tvGuestLogin.setVisibility(View.GONE);
            Dependencies.setGuestLogin(mActivity, false);
        }
    }

    private void setListener() {
        // Pressing Done on the keyboard runs the same validate-then-check path as the Continue
        // button; returning false leaves the event unconsumed so the default editor action still
        // runs.
        metEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && validate()) {
                checkUserExist();
            }
            return false;
        });
    }


    /**
     * Asks the server whether the typed email belongs to an account and routes on the result: a
     * 200 status in success opens SignInActivity, an HTTP 400 failure opens SignUpActivity, and
     * any other outcome starts nothing.
     */
    private void checkUserExist() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("email", Utils.get(metEmail))
                .build();
        RestClient.getApiInterface(this).userExist(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(final BaseModel baseModel) {
                // A success callback carrying a status other than 200 starts no screen.
                if (baseModel.getStatus() == HttpURLConnection.HTTP_OK) {

                    // Both targets receive the same extras: the typed email, the country and
                    // continent codes, and a from_screen of 101.
                    Intent intent = new Intent(mActivity, SignInActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("email_or_phone", Utils.get(metEmail));
                    bundle.putString("country_code", countryCode);
                    bundle.putString("continent_code", continentCode);
                    bundle.putInt("from_screen", 101);
                    intent.putExtras(bundle);
                    // From Lollipop the email field is shared with the next screen under the
                    // transition name activity_email_transition, so the target layout must use the
                    // same name for the animation to match; older versions start without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        metEmail.setTransitionName("activity_email_transition");

                        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                                Pair.create((View) metEmail, "activity_email_transition")).toBundle());
                    } else {
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void failure(final APIError error) {
                Log.e("error - ", "" + error.getStatusCode());
                // A 400 from the existence check opens sign-up with the same extras as the sign-in
                // path; other failure codes are only logged.
                if (error.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {

                    Intent intent = new Intent(mActivity, SignUpActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("email_or_phone", Utils.get(metEmail));
                    bundle.putString("country_code", countryCode);
                    bundle.putString("continent_code", continentCode);
                    bundle.putInt("from_screen", 101);
                    intent.putExtras(bundle);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        metEmail.setTransitionName("activity_email_transition");

                        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                                Pair.create((View) metEmail, "activity_email_transition")).toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty, well-formed email; otherwise it returns whatever
     * showSnackAndRequestFocus gives after showing the message and focusing the field.
     */
    private Boolean validate() {
        if (Utils.isEmpty(metEmail)) {
            return validateClass.showSnackAndRequestFocus(metEmail, getString(R.string.please_enter_your_email_address));
        } else if (!validateClass.isEmailValid(Utils.get(metEmail))) {
            return validateClass.showSnackAndRequestFocus(metEmail, getString(R.string.invalid_email));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnContinue: {
                if (validate()) {
                    checkUserExist();
                }
                break;
            }

            case R.id.rlFacebook: {
                // Sign-in starts only with a network connection; the analytics event is logged
                // right after the login is launched, before its result is known.
                if (Utils.internetCheck(mActivity)) {
                    facebookLogin.doLogin();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_in_via_facebook");
                    Dependencies.mFirebaseAnalytics.logEvent("user_sign_in_via_facebook", bundle);
                } else {
                    new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                }
                break;
            }

            case R.id.rlGoogle: {
                if (Utils.internetCheck(mActivity)) {
                    // A new listener is passed on each tap; its callback stores the account in the
                    // field before calling socialLogin(2), which reads that field.
                    googleLogin.createGoogleClient(new OnGoogleLoginListener() {
                        @Override
                        public void onSocialLogin(GoogleSignInAccount googleLoginData) {
                            CheckEmailActivity.this.googleLoginData = googleLoginData;
                            socialLogin(2);
                            Log.e(TAG, "onSocialLogin result: " + googleLoginData.getDisplayName());
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_in_via_google");
                    Dependencies.mFirebaseAnalytics.logEvent("user_sign_in_via_google", bundle);
                } else {
                    new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                }
                break;
            }
            // Developer switches, reachable only while these labels are visible in non-release
            // builds.
            case R.id.tvServerName:
                AppManager.getInstance().openChangeServerDialog(this, tvServer);
                break;

            case R.id.tvDeviceType:
                AppManager.getInstance().openChangeDeviceTypeDialog(this);
                break;

            case R.id.tvAppFlavor:
                AppManager.getInstance().openChangeAppFlavorDialog(this);
                break;
            case R.id.tvGuestLogin:
                signupForDemo();
                break;
        }
    }

    /**
     * Builds the ipConfig JSON object from the country and continent fields; a JSONException is
     * only printed, so the object can come back partly filled.
     */
    private JSONObject getIpConfigObject() {
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
            Log.v("jsonConfig", jsonConfig.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonConfig;
    }


    /**
     * Method to signup in demo mode
     */
    private void signupForDemo() {
        // The guest flag is set before any request so that loginViaAccessToken's failure handler
        // treats the session as a guest one; the failure handler below resets it.
        Dependencies.setGuestLogin(mActivity, true);
        // Clears the stored access token before the token check below.
        Dependencies.saveAccessToken(mActivity, "");

        if (Utils.isEmpty(Dependencies.getAccessToken(mActivity))) {
            Utils.hideSoftKeyboard(this);
            Location location = LocationUtils.getLastLocation(this);
            JSONObject jsonConfig = getIpConfigObject();

            // Timezone is sent negated from Dependencies.getTimeZoneInMinutes; e.g. a value of 330
            // is sent as -330, and the request is marked with guest_login 1.
            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("ipConfig", jsonConfig)
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("lat", location.getLatitude())
                    .add("lng", location.getLongitude())
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .add("guest_login", 1);

            RestClient.getApiInterface(this).signup(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                @Override
                public void success(BaseModel baseModel) {
                    // If toResponseModel throws, the exception is printed and processing continues
                    // with userData as it stands.
                    UserData userData = new UserData();
                    try {
                        userData.setData(baseModel.toResponseModel(Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside white-label builds the server may override the stored device type
                    // and replace the vendor's user id with the new user id before the user data
                    // is saved.
                    if (!UIManager.isWhiteLabel()) {
                        if (userData.getData().getAndroidDeviceType() != null) {
                            Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_demo");
                            Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", bundle);
                        }
                        if (userData.getData().getNewUserId() != null)
                            userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                    }
                    // User data is saved before getSuperCategories runs; this path passes true,
                    // true, while social and token login pass false, false.
                    Utils.saveUserInfo(mActivity, userData);
                    CommonAPIUtils.getSuperCategories(userData, mActivity, true, true);
                }

                @Override
                public void failure(APIError error) {
                    // A failed guest sign-up clears the guest flag; the dialog's retry button
                    // calls signupForDemo again, which sets it back.
                    Dependencies.setGuestLogin(mActivity, false);
                    new AlertDialog.Builder(mActivity)
                            .message(mActivity.getString(R.string.please_try_again))
                            .button(mActivity.getString(R.string.retry_text))
                            .listener((purpose, backpackData) -> signupForDemo())
                            .build().show();
                }
            });
        } else {
            // Reached only when the check above finds a stored access token.
            loginViaAccessToken();
        }
    }


    /**
     * Method to login via access token
     */
    private void loginViaAccessToken() {
        // Logs in with the stored access token plus location, device and ipConfig details, then
        // routes from the returned profile: OTP when the phone is unverified and config requires
        // OTP, else a screen chosen from the launching intent's extras when present, else by
        // registration status.
        Location location = LocationUtils.getLastLocation(this);
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Coordinates go under latitude and longitude here, while guest sign-up sends them as lat
        // and lng.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(mActivity))
                .add("ipConfig", jsonConfig)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("latitude", location.getLatitude())
                .add("longitude", location.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).loginViaAccessToken(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
            @Override
            public void success(final BaseModel baseModel) {
                // Marks the first-run flag false in Dependencies once the token login succeeds.
                Dependencies.setFirstTime(CheckEmailActivity.this, false);

                UserData userData = new UserData();
                try {
                    userData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!UIManager.isWhiteLabel()) {
                    if (userData.getData().getAndroidDeviceType() != null) {
                        Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                    }

                    if (userData.getData().getNewUserId() != null) {
                        userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                    }
                }
                Utils.saveUserInfo(mActivity, userData);

                // Credits are stored in AppConfig only when the response includes them.
                if (userData.getData().getVendorDetails().getCredits() != null) {
                    AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());
                }

                Bundle bundle = new Bundle();
                // The whole UserData goes into the bundle under its class name, and every route
                // below passes this bundle on.
                bundle.putSerializable(UserData.class.getName(), userData);

                // Phone verification is checked before the extras: an IsPhoneVerified of 0 with
                // OTP required in config opens OTPActivity.
                if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                    Transition.transit(mActivity, OTPActivity.class, bundle);
                } else {

                    // With launch extras the target comes from the flag extra, which defaults to
                    // -1 when absent and then takes the default case.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        try {
                            boolean isOnlyTracking = false;
                            Class<?> returnClass = null;

                            // job_id arrives as a string and is converted with Utils.toInt;
                            // jobStatus defaults to 0 when missing.
                            int jobId = Utils.toInt(extras.getString("job_id"));
                            int flag = extras.getInt("flag", -1);
                            int jobStatus = extras.getInt("jobStatus");

                            // Flag 4 goes to the class from Transition.launchHomeActivity; flag 6
                            // goes to AllTasksActivity when jobStatus equals TaskStatus.ACCEPTED,
                            // otherwise to TaskDetailsActivity with is_only_tracking true unless
                            // Utils.isTaxiApp() is true; any other flag, including the -1 default,
                            // goes to AllTasksActivity.
                            switch (flag) {
                                case 4:
                                    returnClass = Transition.launchHomeActivity();
                                    break;
                                case 6:
                                    if (jobStatus == Constants.TaskStatus.ACCEPTED.value) {
                                        isOnlyTracking = false;
                                        returnClass = AllTasksActivity.class;
                                    } else {
                                        if (!Utils.isTaxiApp()) {
                                            isOnlyTracking = true;
                                        }
                                        returnClass = TaskDetailsActivity.class;
                                    }
                                    break;
                                default:
                                    isOnlyTracking = false;
                                    returnClass = AllTasksActivity.class;
                                    break;
                            }

                            // job_id and is_only_tracking are added to the shared bundle whichever
                            // flag case ran.
                            bundle.putInt("job_id", jobId);
                            bundle.putBoolean("is_only_tracking", isOnlyTracking);
                            Transition.transit(mActivity, returnClass, bundle);

                        } catch (Exception e) {
                            // If anything in the extras routing throws, it falls back to the same
                            // registration-status logic used when there are no extras.
                            if (userData.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || (userData.getData().getSignupTemplateData() == null || userData.getData().getSignupTemplateData().isEmpty()))) {
                                goToNextActivity(userData, bundle);
                            } else {
                                // Status 1 goes to goToNextActivity; statuses 2 to 6 and 8 open
                                // SignupCustomFieldsActivity; any other value, such as 7, starts
                                // no screen.
                                switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                    case 1:
                                        goToNextActivity(userData, bundle);
                                        break;

                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 8:
                                        //user with incomplete registration, open update profile screen
                                        Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                        // CLEAR_TOP plus finishAffinity leaves the new screen with
                                        // none of this task's activities behind it; the slide
                                        // animation is applied right after.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        ActivityCompat.finishAffinity(mActivity);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        break;
                                }
                            }
                        }
                    } else {
                        // Status 1 proceeds directly when the customer sign-up template is off or
                        // the response carries no template data; e.g. status 1 with the template
                        // on and non-empty data drops to the switch, whose case 1 still calls
                        // goToNextActivity.
                        if (userData.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || (userData.getData().getSignupTemplateData() == null || userData.getData().getSignupTemplateData().isEmpty()))) {
                            goToNextActivity(userData, bundle);
                        } else {
                            switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                case 1:
                                    goToNextActivity(userData, bundle);
                                    break;

                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 8:
                                    //user with incomplete registration, open update profile screen
                                    Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    ActivityCompat.finishAffinity(mActivity);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(final APIError error) {
                // Only a NO_CONNECTION status whose message matches the socket-timeout string gets
                // a retry dialog, and the retry repeats the whole token login.
                if (error.getStatusCode() == Codes.StatusCode.NO_CONNECTION.getStatusCode() &&
                        error.getMessage().equalsIgnoreCase(getString(R.string.socket_timeout_connection))) {
                    new AlertDialog.Builder(mActivity)
                            .message(error.getMessage())
                            .button(getString(R.string.retry_text))
                            .listener((purpose, backpackData) -> {
                                loginViaAccessToken();
                            })
                            .build().show();
                } else {
                    // Other failures in a guest session clear the demo token and start a fresh
                    // guest sign-up; non-guest users only see the error in a snackbar.
                    if (Dependencies.isGuestLogin(mActivity)) {
                        Dependencies.saveDemoAccessToken(mActivity, "");
                        signupForDemo();
                    } else {
                        Utils.snackBar(mActivity, error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Opens MakePaymentActivity with VALUE_PAYMENT from Utils.getValuePayment when config shows
     * the payment screen and the vendor's pending amount is above 0; otherwise loads super
     * categories with both flags false.
     */
    private void goToNextActivity(UserData userData, Bundle bundle) {
        if (AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
            bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            Transition.transit(mActivity, MakePaymentActivity.class, bundle);
        } else {
            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false);
        }
    }

    /**
     * Facebook cancel and error callbacks leave the screen as it is.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onSocialLogin(int loginType, FacebookLoginData fbLoginData) {
        Log.e("facebook data", "" + fbLoginData);
        // Stores the account data before socialLogin(1) reads it.
        this.fbLoginData = fbLoginData;
        socialLogin(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to the base class, then to the Facebook CallbackManager, then to
        // GoogleLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        googleLogin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param socialType 1 for Facebook, 2 for Google
     */
    private void socialLogin(final int socialType) {
        // Sends the provider's email and id for the given socialType with device, location and
        // ipConfig details; socialType 1 reads fbLoginData, 2 reads googleLoginData, and any other
        // value adds neither.
        Location location = LocationUtils.getLastLocation(this);
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("ipConfig", jsonConfig)
                .add("latitude", location.getLatitude())
                .add("longitude", location.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(this));

        if (socialType == 1) {
            builder.add("email", fbLoginData.getEmail()).add("social_token", fbLoginData.getSocialUserID());

        } else if (socialType == 2) {
            // Google sends its account id as google_login_token, while Facebook uses social_token.
            builder.add("email", googleLoginData.getEmail()).add("google_login_token", googleLoginData.getId());
        }


        RestClient.getApiInterface(this).socialLogin(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(final BaseModel baseModel) {
                UserData userData = new UserData();
                try {
                    userData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!UIManager.isWhiteLabel()) {
                    if (userData.getData().getAndroidDeviceType() != null) {
                        Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                    }

                    if (userData.getData().getNewUserId() != null) {
                        userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                    }
                }
                Utils.saveUserInfo(mActivity, userData);
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);

                // Unlike loginViaAccessToken, the OTP and payment screens here are started with
                // CLEAR_TOP and finishAffinity, so this activity does not stay behind them.
                if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                    Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    ActivityCompat.finishAffinity(mActivity);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    if (AppConfig.getConfig(mActivity).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
                        bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData));
                        bundle.putBoolean("is_pending_payment", true);
                        Intent intent = new Intent(getApplicationContext(), MakePaymentActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ActivityCompat.finishAffinity(mActivity);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else
                        CommonAPIUtils.getSuperCategories(userData, mActivity, false, false);
                }
                // api_success is logged after routing, whichever branch was taken.
                Bundle successEvent = new Bundle();
                successEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", successEvent);

            }

            @Override
            public void failure(final APIError error) {
                // NO_CONNECTION shows a no-internet dialog without retry; SHOW_ERROR_MESSAGE opens
                // SignUpActivity with the provider data; any other status shows the server
                // message.
                if (error.getStatusCode() == Codes.StatusCode.NO_CONNECTION.getStatusCode()) {
                    new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                } else if (error.getStatusCode() == Codes.StatusCode.SHOW_ERROR_MESSAGE.getStatusCode()) {

                    Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_screen", 101);
                    // email_or_phone comes from the email field, which may be empty here because
                    // social sign-in does not run validate.
                    bundle.putString("email_or_phone", Utils.get(metEmail));
                    bundle.putString("country_code", countryCode);
                    bundle.putString("continent_code", continentCode);
                    bundle.putInt("socialType", socialType);
                    // Both provider objects are passed; the one not used in this attempt may be
                    // null or left over from an earlier attempt.
                    bundle.putSerializable("FACEBOOK_DETAILS", fbLoginData);
                    bundle.putParcelable("google_login_data", googleLoginData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();

                }
                // api_failure is logged after any of the three failure branches.
                Bundle failureEvent = new Bundle();
                failureEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", failureEvent);
            }
        });
    }

}
