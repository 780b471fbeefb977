/*
 * Runs the account-creation screen: it fills the form from optional prefill and social-login
 * extras, validates it, and posts a sign-up request with the last saved location and the country
 * and continent codes. A submit click first makes sure a saved location with nonzero coordinates
 * exists. If there is none, it starts LocationFetcher and resumes from onLocationChanged. It then
 * goes through validateUsernameContact(), which may show a first-run prompt before signup().
 * signup() may detour once through getCountryCode(), which calls signup() again. On success the
 * user data is saved, an optional welcome dialog is shown, and the user is routed to OTP, custom
 * fields, category loading or referralCode(), while the signupInProgress flag blocks back presses
 * and the listener-based clicks.
 */
package com.mivalio.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.AlertDialogSignUp;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.location.LocationFetcher;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.getCountryCode.Data;
import com.mivalio.models.getCountryCode.GetCountryCode;
import com.mivalio.models.referralData.ReferralModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, CountryPickerListener, Constants, LocationFetcher.OnLocationChangedListener {

    private TextView tvCountryCode;
    private CountryPicker countryPicker;
    private ValidateClass validateClass;
    private MaterialEditText mEmailView, mPasswordView;
    private EditText mUsernameView, mContactView, mReferralView;
    private Button mEmailSignUPButton;
    private TextView tvErrorPhoneNumber;
    private RelativeLayout rlPassword;
    private View vPhoneLine;
    private FacebookLoginData fbLoginData;
    /**
     * Read from the socialType extra, which is 0 when absent: 0 is plain email sign-up, 1 uses
     * fbLoginData and 2 uses googleLoginData. It decides whether the password is validated, which
     * credential signup() sends, and whether the sign-in link carries the typed email.
     */
    private int socialType;
    private CheckBox cbTermsConditions;
    private TextView tvTermsConditions;
    private TextView tvPrivacyPolicy;
    /**
     * Resource ids that onClick() compares with the clicked view's id to choose the password
     * toggle, back or country-picker action.
     */
    private final int iViewPassword = R.id.ibViewPassword;
    private final int iBack = com.gokada.userapp.R.id.ibBack;
    private final int iCountryCode = R.id.rlCountryCode;
    private AppCompatImageView ibViewPassword;
    /**
     * An empty value means unknown. signup() treats empty or null as a reason to fetch both codes
     * once before sending. The values can arrive from intent extras and are handed on to
     * SignInActivity.
     */
    private String countryCode = "";
    private String continentCode = "";
    /**
     * Set to true when the geo lookup starts and never cleared, so signup() fetches the codes at
     * most once per activity instance, even if the lookup leaves them empty.
     */
    private boolean countryCodeRequested;
    /**
     * Created on the first startLocationFetcher() call and reconnected on later calls. It is
     * destroyed once a usable fix arrives and in onDestroy().
     */
    private LocationFetcher locationFetcher;
    /**
     * The indefinite waiting-for-location bar from displayStatus(). onLocationChanged() dismisses
     * it once a usable fix is saved.
     */
    private Snackbar snackbar;
    private GoogleSignInAccount googleLoginData;
    /**
     * Set to true when the geo lookup or the sign-up request starts. Only the sign-up and referral
     * failure paths set it back to false. While true, onClick() and performBackAction() return at
     * once.
     */
    private boolean signupInProgress;

    /**
     * Wires every view and listener, then calls getSocialIntent() before reading the prefill
     * extras. That order matters: the email prefill runs only when socialType is still 0, so a
     * provider email set by setSocialData() is not overwritten.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        // mActivity must be set before ValidateClass is built and before setTermsConditionsText(),
        // which reads AppConfig through mActivity.
        mActivity = this;
        validateClass = new ValidateClass(mActivity);
        TextView signInView = findViewById(R.id.signInTV);


        cbTermsConditions = findViewById(R.id.cbTermsConditions);
        tvTermsConditions = findViewById(R.id.tvTermsConditions);
        tvTermsConditions.setText(getString(R.string.agree_to_terms_conditions));
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        // Both terms text views must already be found here, because setTermsConditionsText()
        // writes into each of them.
        setTermsConditionsText();

        mEmailView = findViewById(R.id.email);
        mUsernameView = findViewById(R.id.username);
        mContactView = findViewById(R.id.contact);
        tvCountryCode = findViewById(R.id.tvCountryCode);

        // The picker is built up front. onClick() rebuilds it only if this reference is null.
        countryPicker = CountryPicker.newInstance(getString(R.string.select_country));  // dialog title
        countryPicker.setListener(this);

        // Default dial prefix shown until onSelectCountry() replaces it. signup() joins whatever
        // this view shows to the front of the phone digits.
        tvCountryCode.setText("+234");
        mContactView.setOnFocusChangeListener(this);
        mUsernameView.setOnFocusChangeListener(this);

        LinearLayout llTermsConditions = findViewById(R.id.llTermsConditions);
        mPasswordView = findViewById(R.id.password);
        mEmailSignUPButton = findViewById(R.id.email_sign_up_button);
        mReferralView = findViewById(R.id.referral);


        mReferralView.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
        // The referral field is shown only when the config requires it. An empty referral field
        // makes signup() route directly instead of calling referralCode().
        mReferralView.setVisibility(AppConfig.getConfig(this).getIsReferralRequired() ? View.VISIBLE : View.GONE);



        mPasswordView.setOnFocusChangeListener(this);
        FilterUtils.setPasswordFilter(mPasswordView, 25);
        llTermsConditions.setVisibility(View.VISIBLE);
        // The checkbox is hidden and the text row is shown instead. validate() never reads the
        // checkbox, so agreement is not a sign-up condition in this code.
        cbTermsConditions.setVisibility(View.GONE);
        // The sign-in link hands over the typed email (only for plain sign-up), both codes and
        // from_screen 103, so the other screen can prefill and skip its own lookup.
        signInView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("email_or_phone", socialType == 0 ? mEmailView.getText().toString().trim() : "");
            bundle.putString("country_code", countryCode);
            bundle.putString("continent_code", continentCode);
            bundle.putInt("from_screen", 103);
            Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
            intent.putExtras(bundle);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                        Pair.create((View) mEmailView, "activity_email_transition"),
                        Pair.create((View) mPasswordView, "activity_password_transition"));
                // When this screen was itself opened with from_screen 102, it closes with the
                // reverse shared transition instead of stacking a new sign-in screen on top.
                if (getIntent().getIntExtra("from_screen", 0) == 102)
                    finishAfterTransition();
                else {
                    startActivity(intent, options.toBundle());
                    // After leaving a social sign-up for sign-in, the provider name and email are
                    // cleared and the fields are made editable again, so returning here shows an
                    // open form. socialType itself is not changed.
                    if (socialType != 0) {
                        mEmailView.setText("");
                        mUsernameView.setText("");
                        mEmailView.setEnabled(true);
                        mEmailView.setClickable(true);
                        mUsernameView.setFocusable(true);
                        mUsernameView.setFocusableInTouchMode(true);
                        mUsernameView.requestFocus();
                    }
                }
            } else Transition.transit(mActivity, SignInActivity.class, bundle);
        });

        // Pressing Done on the password or phone keyboard submits like the button but goes
        // straight to validateUsernameContact(), without the saved-location check that the button
        // click makes.
        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                validateUsernameContact();
                return true;
            }
            return false;
        });

        mContactView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                validateUsernameContact();
                return true;
            }
            return false;
        });
        vPhoneLine = findViewById(R.id.vPhoneLine);
        tvErrorPhoneNumber = findViewById(R.id.tvErrorPhoneNumber);
        vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.edit_text_line_color_light));
        tvErrorPhoneNumber.setVisibility(View.GONE);
        ibViewPassword = findViewById(R.id.ibViewPassword);
        rlPassword = findViewById(R.id.rlPassword);

        mEmailSignUPButton.setOnClickListener(view -> {
            // If either coordinate is zero the location counts as missing. For example, a saved
            // latitude of 6.5 with longitude 0 still starts the fetcher. onLocationChanged() later
            // resumes with validateUsernameContact().
            Location location = LocationUtils.getLastLocation(this);

            // Without a saved location, fetch one before signing up
            if (location.getLongitude() == 0 || location.getLatitude() == 0) {
                startLocationFetcher();
            } else {
                validateUsernameContact();
            }
        });

        // Handles Done delivered to the button itself: it hides the keyboard and submits without
        // the location check.
        mEmailSignUPButton.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideSoftKeyboard(mActivity, v);
                validateUsernameContact();
                return true;
            }
            return false;
        });

        mContactView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the phone field has any text, the error line colour and message are reset.
                // Emptying the field again does not bring them back; only validation can.
                if (!s.toString().isEmpty()) {
                    vPhoneLine.setBackgroundColor(ContextCompat.getColor(
                            SignUpActivity.this, R.color.edit_text_line_color_light));
                    tvErrorPhoneNumber.setVisibility(View.GONE);
                }
            }
        });

        mEmailView.setFilters(new InputFilter[]{FilterUtils.emojiFilter});


        // Extra top padding for the country-code row only on API 21 and 22.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            findViewById(R.id.rlCountryCode).setPadding(0, 8, 0, 0);
        }
        // onClick() handles these three views. All of them go through the multiple-click guard and
        // the in-progress guard.
        Utils.setOnClickListener(this, findViewById(iBack), findViewById(iCountryCode), ibViewPassword);
        // Must run after rlPassword and mContactView are found, because a social sign-up hides the
        // password row and changes the phone field's IME action.
        getSocialIntent();


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEmailView.setTransitionName("activity_email_transition");
            mPasswordView.setTransitionName("activity_password_transition");

        }

        // Extras from the sign-in screen may carry the typed email or phone and both codes. Codes
        // that arrive here non-empty let signup() skip the geo lookup.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (socialType == 0)
                mEmailView.setText(Utils.assign(bundle.getString("email_or_phone"), mEmailView.getText().toString()));
            continentCode = Utils.assign(bundle.getString("continent_code"));
            countryCode = Utils.assign(bundle.getString("country_code"));
        }
    }

    /**
     * Looks up the device's country and continent codes through the geo endpoint, then re-enters
     * signup(). The success path overwrites both codes from the response when it can be read. The
     * failure path leaves them as they were before calling signup() again.
     */
    private void getCountryCode() {
        RestClient.getZohoApiInterface().getCountryCode()
                .enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
                    @Override
                    public void success(BaseModel data) {
                        GetCountryCode getCountryCode = new GetCountryCode();

                        // A parse exception is only printed. The null check below then decides
                        // whether the stored codes are replaced.
                        try {
                            getCountryCode.setData(data.toResponseModel(Data.class));
                            getCountryCode.setGeo(data.getGeo());
                            getCountryCode.setOriginal(data.getOriginal());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (getCountryCode.getData() != null) {
                            continentCode = getCountryCode.getData().getContinentCode();
                            countryCode = getCountryCode.getData().getCountryCode();
                        }
                        Log.v("Success", "CountryCodeSuccess");
                        // countryCodeRequested is already true at this point, so the nested
                        // signup() call goes straight to building and sending the request.
                        signup();
                        Bundle successEvent = new Bundle();
                        successEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", successEvent);
                    }

                    @Override
                    public void failure(APIError error) {
                        // On failure signup() runs with the codes left as they were, possibly
                        // empty, because the lookup is not retried.
                        signup();
                        Bundle failureEvent = new Bundle();
                        failureEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", failureEvent);

                    }
                });

    }

    /**
     * Reads the Facebook and Google extras and socialType. For type 1 or 2 with its data present,
     * it hides the password row, prefills the name and email, and makes the phone field the last
     * one with a Done action. If the matching data object is null, the form stays as for email,
     * but socialType keeps the value it was given.
     */
    private void getSocialIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fbLoginData = (FacebookLoginData) bundle.getSerializable("FACEBOOK_DETAILS");
            googleLoginData = bundle.getParcelable("google_login_data");
            socialType = bundle.getInt("socialType");

            if (socialType == 1) {
                if (fbLoginData != null) {
                    rlPassword.setVisibility(View.GONE);
                    // The name is built as first name, space, last name, for example "Ada" and
                    // "Obi" give "Ada Obi". signup() later splits this text again to fill
                    // first_name and last_name.
                    setSocialData(String.format("%s %s", fbLoginData.getFirstName(), fbLoginData.getLastName()), fbLoginData.getEmail());
                    // With the password row hidden, Done on the phone field becomes the keyboard
                    // path into validateUsernameContact().
                    mContactView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
            } else if (socialType == 2) {
                if (googleLoginData != null) {
                    rlPassword.setVisibility(View.GONE);
                    setSocialData(googleLoginData.getDisplayName(), googleLoginData.getEmail());

                    mContactView.setImeOptions(EditorInfo.IME_ACTION_DONE);

                }

            }
        }
    }

    /**
     * When the provider gives no email, the email field stays editable so the user can type one.
     * Otherwise it is locked so the provider email is sent unchanged. The field is visible in both
     * cases.
     */
    private void setSocialData(String fullName, String email) {
        mUsernameView.setText(fullName);
        mEmailView.setText(email);

        if (Utils.isEmpty(email)) {
            mEmailView.setEnabled(true);
            mEmailView.setVisibility(View.VISIBLE);
            mEmailView.setFocusable(true);
            mEmailView.setFocusableInTouchMode(true);
        } else {
            mEmailView.setClickable(false);
            mEmailView.setEnabled(false);
            mEmailView.setFocusable(false);
            mEmailView.setFocusableInTouchMode(false);
            mEmailView.setEnabled(false);
            mEmailView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Entry point for submitting. It checks clicks, then connectivity, then field validation, then
     * shows the first-run demo prompt, then calls signup(). The button is disabled once the click
     * check passes. It is re-enabled when validation fails, when there is no connection, or when
     * the demo prompt is cancelled.
     */
    private void validateUsernameContact() {
        // If Utils.preventMultipleClicks() rejects the call, it returns before disabling the
        // button, so the button state is left as it was.
        if (!Utils.preventMultipleClicks())
            return;
        mEmailSignUPButton.setEnabled(false);

        if (Utils.internetCheck(mActivity)) {
            if (validate()) {
                // The first-run prompt appears only in builds that are not white label and while
                // Dependencies reports a first run. A successful sign-up calls
                // setFirstTime(false), so the prompt does not come back after that.
                if (!UIManager.isWhiteLabel() && Dependencies.isFirstTime(this)) {

                    String title = getString(R.string.demo_app_title_1) + " " + getString(R.string.app_name) + " ? " + getString(R.string.demo_app_title_2);
                    String message = getString(R.string.app_name) + " " + getString(R.string.demo_app_message_1);

                    new OptionsDialog.Builder(this)
                            .positiveButton(R.string.continue_text)
                            .negativeButton(R.string.cancel)
                            .title(title)
                            .message(message)
                            .listener(new OptionsDialog.Listener() {
                                @Override
                                public void performPositiveAction(int purpose, Bundle backpackData) {
                                    // Continue keeps the button disabled. signup() takes over, and
                                    // its success and failure paths re-enable it.
                                    signup();
                                }

                                @Override
                                public void performNegativeAction(int purpose, Bundle backpackData) {
                                    mEmailSignUPButton.setEnabled(true);

                                }
                            }).build().show();

                } else
                    signup();
            } else
                mEmailSignUPButton.setEnabled(true);

        } else {
            new AlertDialog.Builder(mActivity)
                    .message(getString(R.string.no_internet_try_again))
                    .build()
                    .show();
            mEmailSignUPButton.setEnabled(true);
        }

    }

    /**
     * Validate the fields.
     */
    private Boolean validate() {
        // The checks run in a fixed order: name, email present, email format, phone, then
        // password. The first failing check stops the rest, and showSnackAndRequestFocus()'s
        // return value is passed back as the result.
        if (!validateClass.checkName(mUsernameView))
            return false;

        if (Utils.isEmpty(mEmailView))
            return validateClass.showSnackAndRequestFocus(mEmailView, getString(R.string.please_enter_your_email_address));

        else if (!validateClass.isEmailValid(Utils.get(mEmailView)))
            return validateClass.showSnackAndRequestFocus(mEmailView, getString(R.string.invalid_email));

        else if (!validateClass.checkPhoneNumber(mContactView))
            return false;

        // Only plain email sign-up has a password to check. Social sign-ups send a fixed password
        // string from signup() instead.
        if (socialType == 0) {
            if (Utils.isEmpty(mPasswordView))
                return validateClass.showSnackAndRequestFocus(mPasswordView, getString(R.string.password_field_required));

            else if (!validateClass.checkPasswordForUser(mPasswordView))
                return false;

        }
        return true;
    }

    /**
     * Runs only after a successful sign-up with a non-empty referral field, and it takes over
     * routing from signup(). Success stores the new credits and routes on. Failure resets the
     * button label and flag, clears the referral field and shows the error; the dialog's listener
     * then routes the user on anyway, so a rejected code never blocks the account.
     */
    private void referralCode(final UserData data) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("user_id", data.getData().getVendorDetails().getUserId())
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", data.getData().getAppAccessToken())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("referral_code", mReferralView.getText().toString())
                .build();

        RestClient.getApiInterface(this).refferal(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(BaseModel responseBody) {
                ReferralModel referral = new ReferralModel();
                try {
                    referral.setData(responseBody.toResponseModel(com.mivalio.models.referralData.Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle referralEvent = new Bundle();
                referralEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "referral_applied");
                Dependencies.mFirebaseAnalytics.logEvent("referral_applied", referralEvent);

                // Credits are updated only when the referral response could be parsed. A parse
                // failure still routes the user on.
                if (referral.getData() != null)
                    AppConfig.setCredits(mActivity, referral.getData().getNewCredits());
                final Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), data);

                // Routing rule shared by every exit path: OTP when the config requires it.
                // Otherwise, registration status 1 with no applicable custom template loads the
                // super categories. Anything else opens the custom fields screen. For example,
                // status 1 with templates enabled and a non-empty template list goes to custom
                // fields.
                if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                    Intent i = new Intent(getApplicationContext(), OTPActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtras(bundle);
                    startActivity(i);
                    // finishAffinity() closes this activity and the ones below it in the task, so
                    // back from the next screen does not return to the sign-up form.
                    ActivityCompat.finishAffinity(mActivity);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    if (data.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || data.getData().getSignupTemplateData() == null || data.getData().getSignupTemplateData().isEmpty())) {
                        CommonAPIUtils.getSuperCategories(data, mActivity, true, true);
                    } else {
                        Intent i = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtras(bundle);
                        startActivity(i);
                        ActivityCompat.finishAffinity(mActivity);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }

                Bundle successEvent = new Bundle();
                successEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", successEvent);
            }

            @Override
            public void failure(APIError error) {
                mEmailSignUPButton.setText(getString(R.string.sign_up));
                signupInProgress = false;
                // The referral text is cleared so the field no longer holds the code that failed.
                mReferralView.setText("");
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
                new AlertDialog.Builder(mActivity)
                        .message(error.getMessage())
                        .listener((purpose, backpackData) -> {
                            final Bundle userBundle = new Bundle();
                            userBundle.putSerializable(UserData.class.getName(), data);
                            if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                                Intent i = new Intent(getApplicationContext(), OTPActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtras(userBundle);
                                startActivity(i);
                                ActivityCompat.finishAffinity(mActivity);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else {
                                if (data.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || data.getData().getSignupTemplateData() == null || data.getData().getSignupTemplateData().isEmpty())) {
                                    CommonAPIUtils.getSuperCategories(data, mActivity, true, true);
                                } else {
                                    Intent i = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtras(userBundle);
                                    startActivity(i);
                                    ActivityCompat.finishAffinity(mActivity);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                }
                            }
                        })
                        .build().show();

            }
        });

    }

    /**
     * In builds that are not white label, sign-up sends both the country code and the continent
     * code. If either is null or empty, the button switches to the signing-up label, the
     * in-progress flag is set, and the codes are fetched first, once. getCountryCode() then calls
     * back into this method on success and on failure, so nothing below runs until that lookup
     * returns; the sign-up then goes on with whatever codes it left.
     */
    private void signup() {
        if (!UIManager.isWhiteLabel()) {
            // For example, a country code taken from the extras with an empty continent code still
            // triggers the lookup. Once it has run, a second pass sends whatever values the lookup
            // left, even empty ones.
            if (!countryCodeRequested && ((continentCode == null || countryCode == null) || (countryCode.isEmpty() || continentCode.isEmpty()))) {
                mEmailSignUPButton.setText(getString(R.string.signinig_up));
                signupInProgress = true;
                countryCodeRequested = true;
                getCountryCode();
                return;
            }

        }
        Utils.hideSoftKeyboard(this);
        // The location is read again here, at send time, so a fix saved by onLocationChanged()
        // after the click is the one sent as lat and lng.
        Location location = LocationUtils.getLastLocation(this);
        // The ipConfig object holds the two codes. A JSONException is only printed, so the request
        // is still sent with whatever keys were added.
        JSONObject jsonConfig = new JSONObject();

        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        String username = mUsernameView.getText().toString().trim();
        // The phone number is the displayed dial prefix followed by the trimmed digits, for
        // example "+1" and "5550100" give "+15550100".
        String phoneCode = tvCountryCode.getText().toString().trim();
        phoneCode = String.format("%s%s", phoneCode, mContactView.getText().toString().trim());
        mEmailSignUPButton.setText(getString(R.string.signinig_up));
        signupInProgress=true;
        // last_name is empty when the split returns a single element. Both parts are passed
        // through FilterUtils.toCamelCase() before sending.
        String[] nameArray = Utils.splitViaFirstCharacter(username, ' ');
        String fname = nameArray[0];
        String lname = nameArray.length > 1 ? nameArray[1] : "";
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("ipConfig", jsonConfig)
                .add("email", mEmailView.getText().toString())
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("first_name", FilterUtils.toCamelCase(fname))
                .add("last_name", FilterUtils.toCamelCase(lname))
                .add("phone_no", phoneCode)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("lat", location.getLatitude())
                .add("lng", location.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(this));
        // socialType decides the credential: case 0 sends the typed password; case 1 sends the
        // Facebook user id and case 2 the Google account id, each with its own fixed password
        // string. Each case logs its own analytics event.
        switch (socialType) {
            case 0:
                builder.add("password", Utils.get(mPasswordView));
                Bundle emailEvent = new Bundle();
                emailEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_email");
                Dependencies.mFirebaseAnalytics.logEvent("sign_up_email", emailEvent);
                break;
            case 1:
                builder.add("social_token", fbLoginData.getSocialUserID());
                builder.add("password", "fbPassword");
                Bundle facebookEvent = new Bundle();
                facebookEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_facebook");
                Dependencies.mFirebaseAnalytics.logEvent("sign_up_facebook", facebookEvent);
                break;
            case 2:
                builder.add("google_login_token", googleLoginData.getId());
                builder.add("password", "gPassword");
                Bundle googleEvent = new Bundle();
                googleEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_google");
                Dependencies.mFirebaseAnalytics.logEvent("sign_up_google", googleEvent);
                break;
        }

        RestClient.getApiInterface(this).signup(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
                    @Override
                    public void success(BaseModel responseBody) {
                        logFacebookEvent("fb_mobile_complete_registration");

                        // Clearing the first-run flag stops validateUsernameContact() from showing
                        // the prompt on later sign-ups.
                        Dependencies.setFirstTime(SignUpActivity.this, false);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_success");
                        Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_success", bundle);

                        final UserData data = new UserData();
                        try {
                            data.setData(responseBody.toResponseModel(com.mivalio.models.userdata.Data.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                        // In builds that are not white label, the server may return a device type,
                        // which is stored. It may also return a new user ID, which replaces the
                        // vendor user ID before the user info is saved and before referralCode()
                        // or the next screen uses it.
                        if (!UIManager.isWhiteLabel()) {
                            if (data.getData().getAndroidDeviceType() != null) {
                                Dependencies.setDeviceType(mActivity, data.getData().getAndroidDeviceType());

                                Bundle demoEvent = new Bundle();
                                demoEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_demo");
                                Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", demoEvent);
                            }

                            if (data.getData().getNewUserId() != null)
                                data.getData().getVendorDetails().setUserId(data.getData().getNewUserId());
                        }
                        // Saved after the possible user id swap, so the stored user info and the
                        // next screen see the same id.
                        Utils.saveUserInfo(mActivity, data);
                        // With a non-empty welcome message, routing waits for the dialog's
                        // listener. Otherwise it runs at once. Both branches re-enable the button
                        // after starting the next step, but signupInProgress stays true.
                        if (!UIManager.isWhiteLabel() && data.getData().getWelcomePopUp() != null && !data.getData().getWelcomePopUp().isEmpty()) {
                            new AlertDialogSignUp.Builder(mActivity)
                                    .title("Hi " + data.getData().getVendorDetails().getFirstName() + "!")
                                    .message(data.getData().getWelcomePopUp())
                                    .listener((purpose, backpackData) -> {
                                        Log.v("jsonConfig", jsonConfig.toString());
                                        // With no referral code the user is routed here. With a
                                        // code, referralCode() does the routing after its own
                                        // request.
                                        if (mReferralView.getText().toString().isEmpty()) {
                                            final Bundle userBundle = new Bundle();
                                            userBundle.putSerializable(UserData.class.getName(), data);

                                            if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                                                Intent i = new Intent(getApplicationContext(), OTPActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                i.putExtras(userBundle);
                                                startActivity(i);
                                                ActivityCompat.finishAffinity(mActivity);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            } else {

                                                if (data.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || data.getData().getSignupTemplateData() == null || data.getData().getSignupTemplateData().isEmpty())) {
                                                    CommonAPIUtils.getSuperCategories(data, mActivity, true, true);
                                                } else {
                                                    Intent i = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    i.putExtras(userBundle);
                                                    startActivity(i);
                                                    ActivityCompat.finishAffinity(mActivity);
                                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                }
                                            }
                                        } else {
                                            referralCode(data);
                                        }
                                        mEmailSignUPButton.setEnabled(true);
                                    }).build().show();

                        } else {
                            Log.v("jsonConfig", jsonConfig.toString());
                            if (mReferralView.getText().toString().isEmpty()) {
                                final Bundle userBundle = new Bundle();
                                userBundle.putSerializable(UserData.class.getName(), data);

                                if (AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                                    Intent i = new Intent(getApplicationContext(), OTPActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtras(userBundle);
                                    startActivity(i);
                                    ActivityCompat.finishAffinity(mActivity);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                } else {

                                    if (data.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || data.getData().getSignupTemplateData() == null || data.getData().getSignupTemplateData().isEmpty())) {
                                        CommonAPIUtils.getSuperCategories(data, mActivity, true, true);
                                    } else {
                                        Intent i = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.putExtras(userBundle);
                                        startActivity(i);
                                        ActivityCompat.finishAffinity(mActivity);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                }
                            } else {
                                referralCode(data);
                            }

                            mEmailSignUPButton.setEnabled(true);

                        }

                        // The analytics events are logged after routing has started, whichever
                        // branch ran above.
                        Bundle successEvent = new Bundle();
                        successEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", successEvent);

                        Bundle packageEvent = new Bundle();
                        // Every branch of the next switch assigns demoApp, so its starting value
                        // never reaches the second switch.
                        int demoApp = 0;

                        // Map the demo app package to its sign-up analytics event
                        switch (getApplicationContext().getPackageName()) {
                            case "com.tookan.carwash":
                                demoApp = 4;
                                break;
                            case "com.tookan.beautyservices":
                                demoApp = 0;
                                break;
                            case "com.tookan.homeservices":
                                demoApp = 1;
                                break;
                            case "com.tookan.taxi":
                                demoApp = 2;
                                break;
                            case "com.tookan.laundry":
                                demoApp = 3;
                                break;
                            default:
                                demoApp = -1;
                                break;
                        }


                        // For any other package, demoApp is -1, which matches no case, so no extra
                        // sign-up event is logged.
                        switch (demoApp) {

                            case 0:
                                // Cases 0 and 3 use a fresh bundle, while the others reuse
                                // packageEvent. It is still empty at this point, so the logged
                                // payload is the same in each case.
                                packageEvent = new Bundle();
                                packageEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_beauty_services");
                                Dependencies.mFirebaseAnalytics.logEvent("sign_up_beauty_services", packageEvent);
                                break;
                            case 1:
                                packageEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_home_services");
                                Dependencies.mFirebaseAnalytics.logEvent("sign_up_home_services", packageEvent);
                                break;
                            case 2:
                                packageEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_taxi_app");
                                Dependencies.mFirebaseAnalytics.logEvent("sign_up_taxi_app", packageEvent);
                                break;
                            case 3:
                                packageEvent = new Bundle();
                                packageEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_laundry_services");
                                Dependencies.mFirebaseAnalytics.logEvent("sign_up_laundry_services", packageEvent);
                                break;
                            case 4:
                                packageEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "sign_up_car_wash");
                                Dependencies.mFirebaseAnalytics.logEvent("sign_up_car_wash", packageEvent);
                                break;


                        }




                    }

                    @Override
                    public void failure(APIError error) {
                        // Restoring the label, flag and button lets the user try again.
                        // countryCodeRequested stays true, so a retry skips the geo lookup.
                        mEmailSignUPButton.setText(getString(R.string.sign_up));
                        signupInProgress=false;
                        mEmailSignUPButton.setEnabled(true);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);

                    }
                });

    }


    /**
     * The eye button shows only while the password field has focus. Losing focus hides it, masks
     * the text again and resets the icon, so plain text is never left visible after leaving the
     * field.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.password) {
            if (hasFocus){
                ibViewPassword.setVisibility(View.VISIBLE);
            }
            else {
                ibViewPassword.setVisibility(View.GONE);

                mPasswordView.setTransformationMethod(new PasswordTransformationMethod());

                ibViewPassword.setImageResource(R.drawable.ic_eye_inactive);
            }
        }
    }

    /**
     * Returns early while a sign-up or lookup is running and when the multiple-click guard rejects
     * the call. Either way, back, country selection and the password toggle are ignored.
     */
    @Override
    public void onClick(View view) {
        if (!Utils.preventMultipleClicks())
            return;
        else if(signupInProgress){
            return;
        }
        int id = view.getId();
        if (id == iViewPassword) {
            // A null transformation method means the password is shown as plain text. The toggle
            // switches between that and a new masking transformation, and changes the icon to
            // match.
            if (mPasswordView.getTransformationMethod() == null) {
                mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
                ibViewPassword.setImageResource(R.drawable.ic_eye_inactive);
            }
            else {
                mPasswordView.setTransformationMethod(null);
                ibViewPassword.setImageResource(R.drawable.ic_eye_active);

            }
        } else if (id == iBack) {
            performBackAction();
        } else if (id == iCountryCode) {
            Utils.hideSoftKeyboard(this, mPasswordView);
            // Rebuilds the picker and its listener if the reference is null, so show() always has
            // an instance.
            if (countryPicker == null) {
                countryPicker = CountryPicker.newInstance(getString(R.string.select_country));  // dialog title
                countryPicker.setListener(this);
            }
            countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        }
    }

    /**
     * Ignored while signupInProgress is true. With any nonzero from_screen extra it finishes,
     * using the reverse transition on API 21 and up. Without the extra, or if finishing throws, it
     * leaves through Transition.exit().
     */
    private void performBackAction() {
        if(signupInProgress){
            return;
        }
        try {
            if (getIntent().getIntExtra("from_screen", 0) != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition();
                else
                    finish();

            } else
                Transition.exit(this);
        } catch (Exception e) {
            Transition.exit(this);

        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
        // Only the dial code is kept, as the phone prefix. The countryCode field sent in ipConfig
        // is not changed by this choice.
        tvCountryCode.setText(dialCode);
        Utils.hideSoftKeyboard(this, mPasswordView);
        countryPicker.dismiss();
    }

    /**
     * Builds each text as an intro, a space, a clickable terms link and a full stop. The privacy
     * view is shown only when the config allows it, and its link opens the configured terms URL
     * with isTNC true. The other view's link opens the URL from the string resource with isTNC
     * false.
     */
    private void setTermsConditionsText() {
        tvPrivacyPolicy.setVisibility(AppConfig.getConfig(mActivity).getShowTNC() ? View.VISIBLE : View.GONE);
        tvPrivacyPolicy.setText(getString(R.string.by_proceeding_to_create_your_account));
        tvPrivacyPolicy.append(" ");
        Spannable spannable = new SpannableString(getString(R.string.terms_conditions));

        // The span covers the whole appended link text, from 0 to its length. Each tap still goes
        // through the multiple-click guard before opening the web view.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (!Utils.preventMultipleClicks())
                    return;

                Intent i = new Intent(SignUpActivity.this, WebViewActivity.class);
                i.putExtra("url_webview", AppConfig.getConfig(mActivity).getContactDetails().getTnc());
                i.putExtra("header_webview", getString(R.string.terms_conditions));
                i.putExtra("isTNC", true);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.btn_normal_bg_color));
                // The link is drawn in the button colour without an underline, so it reads as an
                // action rather than a plain hyperlink.
                ds.setUnderlineText(false);

            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyPolicy.append(spannable);
        tvPrivacyPolicy.append(".");
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, so the
        // link would not respond.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        tvTermsConditions.setText(getString(R.string.by_proceeding_to_create_your_account));
        tvTermsConditions.append(" ");
        Spannable termsSpannable = new SpannableString(getString(R.string.terms_conditions));

        termsSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (!Utils.preventMultipleClicks())
                    return;

                Intent i = new Intent(SignUpActivity.this, WebViewActivity.class);
                i.putExtra("url_webview", getString(R.string.tnc_url));
                i.putExtra("header_webview", getString(R.string.terms_conditions));
                i.putExtra("isTNC", false);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.btn_normal_bg_color));
                ds.setUnderlineText(false);

            }
        }, 0, termsSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsConditions.append(termsSpannable);
        tvTermsConditions.append(".");
        tvTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Ignores a null fix and a fix at exactly 0,0. A fix with only one zero coordinate is saved
     * here, but the button's check would still treat it as missing on a later click.
     */
    @Override
    public void onLocationChanged(final Location location, int locationMode) {
        if (location == null) {
            return;
        }
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            return;
        }

        // The fix is saved first so that the validation started below reads it through
        // LocationUtils. Then fetching stops and the waiting bar is removed before validation
        // resumes.
        LocationUtils.saveLocation(this, location);
        if (locationFetcher != null)
            locationFetcher.destroy();
        if (snackbar != null)
            snackbar.dismiss();
        validateUsernameContact();
    }

    /**
     * Releases the fetcher if the screen closes while it is still waiting for a location.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationFetcher != null)
            locationFetcher.destroy();
    }


    /**
     * The waiting bar is shown even when permission is missing. In that case it returns here, and
     * onRequestPermissionsResult() with request code 1 calls this method again once permission is
     * granted. The first call creates the fetcher with the arguments 1000 and 2; later calls
     * reconnect the same instance.
     */
    private void startLocationFetcher() {
        displayStatus();
        if (!checkLocationPermissions())
            return;

        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher(this, 1000, 2);
        } else {
            locationFetcher.connect();
        }
    }

    private void displayStatus() {
        try {
            // Indefinite length keeps the bar up until onLocationChanged() dismisses it. Any
            // exception while styling or showing it is only printed.
            snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.waiting_for_locations_text), Snackbar.LENGTH_INDEFINITE);

            View snackBarView = snackbar.getView();

            // The message view is found by the Material library's snackbar_text id so it can be
            // centred, limited to three lines and recoloured.
            TextView snackTextView = snackBarView.findViewById(R.id.snackbar_text);
            snackTextView.setMaxLines(3);
            snackTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                snackTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            snackTextView.setTextAppearance(this, R.style.CustomTextAppearance_Light);
            snackTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_30));

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode);

        // Request code 1 matches the code passed in checkLocationPermissions(). Only the first
        // result is checked, and a denial leaves the waiting bar showing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {    startLocationFetcher();

                }
                break;
        }
    }

    /**
     * Checks permission to access location.
     */
    private boolean checkLocationPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        String message = getString(R.string.please_grant_permission_location_text);
        // Asks AppManager with the coarse and fine location permissions, the explanation text and
        // request code 1. startLocationFetcher() stops when this returns false.
        return AppManager.getInstance().askUserToGrantPermission(this, permissions, message, 1);
    }
}
