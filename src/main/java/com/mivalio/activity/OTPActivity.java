/*
 * Checks the code sent to the user's phone, and lets the user change the number or ask for a new
 * code first. Which endpoint verifies the code depends on isNumberChanged: verifyOTP normally,
 * verifyPhoneNumberViaOTP once the number has been changed here. Each response carrying user data
 * replaces userData and is saved through toUserData, and after a successful check
 * SignInActivity.openNextScreen chooses the next screen.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

/**
 * Verifies the user's phone with the code the server sent to it. The number can be changed here,
 * which sends a new code; the code is then checked through verify_phone_number_via_otp.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener {

    private UserData userData;
    private EditText etOtp, etPhoneNumber;
    private TextView tvOtpSentTo;
    private LinearLayout llChangeNumber;
    /**
     * Set once the number is changed successfully and never cleared, so every later check uses the
     * phone-change endpoint.
     */
    private boolean isNumberChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        etOtp = findViewById(R.id.etOtp);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        tvOtpSentTo = findViewById(R.id.tvOtpSentTo);
        llChangeNumber = findViewById(R.id.llChangeNumber);
        showPhoneNumber();
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.btnVerifyOtp),
                findViewById(R.id.tvResendOtp), findViewById(R.id.tvChangeNumber), findViewById(R.id.btnUpdateNumber));
    }

    /**
     * Also called after a number change, to show the new number from the refreshed user data.
     */
    private void showPhoneNumber() {
        String phone = userData.getData().getVendorDetails().getPhoneNo();
        tvOtpSentTo.setText(getString(R.string.otp_sent_to, phone));
        etPhoneNumber.setText(phone);
    }

    /**
     * Base parameters for the verify, resend and change calls, each of which appends its own field
     * if it needs one.
     */
    private CommonParams.Builder getCommonParams() {
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this));
    }

    private void verifyOtp() {
        // An empty code shows a message and focuses the field, and nothing is sent.
        if (Utils.isEmpty(etOtp)) {
            new ValidateClass(this).showSnackAndRequestFocus(etOtp, getString(R.string.please_enter_otp));
            return;
        }
        CommonParams commonParams = getCommonParams().add("otp", Utils.get(etOtp)).build();
        (isNumberChanged ? RestClient.getApiInterface(this).verifyPhoneNumberViaOTP(commonParams.getMap())
                : RestClient.getApiInterface(this).verifyOTP(commonParams.getMap()))
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // The verified user data is saved before moving on, so the next screen
                        // starts from the server's version.
                        userData = toUserData(baseModel);
                        SignInActivity.openNextScreen(mActivity, userData);
                    }

                    @Override
                    public void failure(APIError error) {
                        // A rejected code is cleared so the user can type it again.
                        etOtp.setText("");
                    }
                });
    }

    private void resendOtp() {
        // Only the common parameters are sent, so no number is chosen here.
        RestClient.getApiInterface(this).resendOTP(getCommonParams().build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        Utils.snackbarSuccess(mActivity, baseModel.getMessage(), etOtp);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    private void changePhoneNumber() {
        // An invalid number is rejected here, before any request.
        if (!new ValidateClass(this).checkPhoneNumber(etPhoneNumber))
            return;
        CommonParams commonParams = getCommonParams().add("phone_no", Utils.get(etPhoneNumber)).build();
        RestClient.getApiInterface(this).changePhoneNumber(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // After a change the panel hides, the old code is cleared and the new
                        // number is shown for the code the server sends to it.
                        userData = toUserData(baseModel);
                        isNumberChanged = true;
                        llChangeNumber.setVisibility(View.GONE);
                        etOtp.setText("");
                        showPhoneNumber();
                        Utils.snackbarSuccess(mActivity, baseModel.getMessage(), etOtp);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * If converting the response throws, the error is printed and a UserData with no data is still
     * saved and returned.
     */
    private UserData toUserData(BaseModel baseModel) {
        UserData data = new UserData();
        try {
            data.setData(baseModel.toResponseModel(Data.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.saveUserInfo(mActivity, data);
        return data;
    }

    @Override
    public void onClick(View v) {
        // The throttle covers every button here, back included.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.btnVerifyOtp:
                verifyOtp();
                break;
            case R.id.tvResendOtp:
                resendOtp();
                break;
            case R.id.tvChangeNumber:
                // Toggles the change-number panel open and closed.
                llChangeNumber.setVisibility(llChangeNumber.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnUpdateNumber:
                changePhoneNumber();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
