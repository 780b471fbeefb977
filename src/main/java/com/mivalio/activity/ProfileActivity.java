/*
 * Shows the profile from the UserData passed in the intent, lets the user edit name, e-mail, phone
 * and picture, and sends password changes. onCreate reads that UserData, finds the views and calls
 * setData to fill them. updateProfile and changePassword each validate their fields first and then
 * send an asynchronous request; their success callbacks update the screen. After a profile update
 * or a MoreInfoActivity result, onUserDataChanged replaces the held UserData, saves it, redraws
 * the fields and sets the activity result. onImagePicked stores a picked image in imagePath, and
 * it stays there until a successful update clears it.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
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
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.ImageUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Shows and edits the user's profile (name, e-mail, phone, picture) and changes the password.
 * Started from the side menu with request 512; after an update the result carries the new
 * UserData so the menu can refresh.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The current profile: set from the intent in onCreate, replaced by onUserDataChanged, and
     * read by setData and by the OTP and MoreInfo transitions.
     */
    private UserData userData;
    private MaterialEditText etName, etEmail, etPhone, etCurrentPassword, etNewPassword;
    private ImageView ivProfileImage;
    private ImageUtils imageUtils;
    private ValidateClass validateClass;
    /**
     * The compressed new picture, sent with the next profile update.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mActivity = this;
        // setData calls userData.getData() without a null check, so the opener must put UserData
        // under UserData's class name.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        validateClass = new ValidateClass(this);
        imageUtils = new ImageUtils(this);
        imageUtils.setPermissionCodes(2, 3, 4, 5);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        ivProfileImage = findViewById(R.id.ivProfileImage);
        FilterUtils.setPasswordFilter(etNewPassword, 25);
        // setData writes into the views found above, so it has to run after them.
        setData();
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), ivProfileImage, findViewById(R.id.btnSaveProfile),
                findViewById(R.id.btnChangePassword), findViewById(R.id.tvMoreInfo));
    }

    /**
     * Also runs after each update and each MoreInfo result, so the fields show the latest values.
     */
    private void setData() {
        VendorDetails vendorDetails = userData.getData().getVendorDetails();
        // The names are joined with a space and then trimmed, so an empty last name leaves no
        // trailing space: "Ana" and "" give "Ana ", trimmed to "Ana".
        etName.setText(String.format("%s %s", Utils.assign(vendorDetails.getFirstName()), Utils.assign(vendorDetails.getLastName())).trim());
        etEmail.setText(vendorDetails.getEmail());
        etPhone.setText(vendorDetails.getPhoneNo());
        // The picture loads only when an image URL exists; otherwise the view keeps the drawable
        // from the layout. Glide crops the image to a circle and shows the placeholder while it
        // loads.
        if (!Utils.isEmpty(vendorDetails.getVendorImage()))
            Glide.with(this).load(vendorDetails.getVendorImage())
                    .apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_user_image_placeholder)).into(ivProfileImage);
        // More info is shown only when the config turns on the customer signup template and the
        // user has template data.
        findViewById(R.id.tvMoreInfo).setVisibility(AppConfig.getConfig(this).getIsCustomerSignupTemplate()
                && Utils.hasData(userData.getData().getSignupTemplateData()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks name, e-mail and phone in that order and stops at the first failure, which shows its
     * own message; only then builds the multipart request.
     */
    private void updateProfile() {
        if (!validateClass.checkName(etName))
            return;
        if (Utils.isEmpty(etEmail) || !validateClass.isEmailValid(Utils.get(etEmail))) {
            validateClass.showSnackAndRequestFocus(etEmail, getString(R.string.invalid_email));
            return;
        }
        if (!validateClass.checkPhoneNumber(etPhone))
            return;
        // names[0] becomes first_name and names[1], when present, last_name; a one-element result
        // sends an empty last name.
        String[] names = Utils.splitViaFirstCharacter(Utils.get(etName), ' ');
        // Every field is a text/plain part, so the fields and the optional image can go in one
        // multipart request.
        MediaType text = MediaType.parse("text/plain");
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("access_token", RequestBody.create(text, Dependencies.getAccessToken(this)));
        map.put("app_device_type", RequestBody.create(text, String.valueOf(Dependencies.getDeviceType(this))));
        map.put("first_name", RequestBody.create(text, FilterUtils.toCamelCase(names[0])));
        map.put("last_name", RequestBody.create(text, FilterUtils.toCamelCase(names.length > 1 ? names[1] : "")));
        map.put("email", RequestBody.create(text, Utils.get(etEmail)));
        map.put("phone_no", RequestBody.create(text, Utils.get(etPhone)));
        if (imagePath != null) {
            File file = new File(imagePath);
            map.put("vendor_image\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        RestClient.getApiInterface(this).updateProfile(map).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                UserData updated = new UserData();
                try {
                    // The response body is parsed into a fresh Data for the new UserData.
                    updated.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the path keeps the same picture from being uploaded again on the next
                // save.
                imagePath = null;
                // Runs before the OTP check below, so that check reads the phone-verification flag
                // from the updated data.
                onUserDataChanged(updated);
                Utils.snackbarSuccess(mActivity, baseModel.getMessage(), etName);
                // Opens OTP verification when the saved profile's phone is unverified and the
                // config requires OTP.
                if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Transition.transit(mActivity, OTPActivity.class, bundle);
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Replaces the held profile, saves it with Utils.saveUserInfo, redraws the fields and sets
     * RESULT_OK with the new UserData. The opener receives that result when this screen closes; a
     * later call overwrites an earlier result.
     */
    private void onUserDataChanged(UserData updated) {
        userData = updated;
        Utils.saveUserInfo(this, userData);
        setData();
        setResult(RESULT_OK, new Intent().putExtra(UserData.class.getName(), userData));
    }

    /**
     * Needs a non-empty current password and a new password that passes checkPasswordForUser. Only
     * then does it send both passwords with the access token as form parameters.
     */
    private void changePassword() {
        if (Utils.isEmpty(etCurrentPassword)) {
            validateClass.showSnackAndRequestFocus(etCurrentPassword, getString(R.string.password_field_required));
            return;
        }
        if (!validateClass.checkPasswordForUser(etNewPassword))
            return;
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("old_password", Utils.get(etCurrentPassword))
                .add("new_password", Utils.get(etNewPassword))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).changePassword(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // On success both password fields are cleared, so a second tap does not send the
                // same pair again.
                etCurrentPassword.setText("");
                etNewPassword.setText("");
                Utils.snackbarSuccess(mActivity, baseModel.getMessage(), etNewPassword);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored for every request code, so a cancelled chooser
        // leaves imagePath as it was.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // The first code given to showImageChooser reads nothing from data and goes straight
            // to onImagePicked, which takes the image from ImageUtils.
            case 502:
                onImagePicked();
                break;
            case 503:
                // For the second chooser code the image comes as a URI in data and is copied
                // through ImageUtils first. A read error shows a message and leaves imagePath
                // unchanged.
                try {
                    imageUtils.copyFileFromUri(data.getData());
                    onImagePicked();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.snackBar(this, getString(R.string.could_not_read_image));
                }
                break;
            // 515 is the request code tvMoreInfo uses for MoreInfoActivity; its returned UserData
            // replaces the current one the same way a profile update does.
            case 515:
                onUserDataChanged((UserData) data.getSerializableExtra(UserData.class.getName()));
                break;
        }
    }

    /**
     * imagePath is overwritten before the null check, so a failed compression also drops any
     * picture picked earlier. On success the compressed file is shown at once as a circular
     * preview.
     */
    private void onImagePicked() {
        imagePath = imageUtils.compressAndSaveBitmap(this);
        if (imagePath == null) {
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text));
            return;
        }
        Glide.with(this).load(new File(imagePath)).apply(new RequestOptions().circleCrop()).into(ivProfileImage);
    }

    @Override
    public void onClick(View v) {
        // Every button below returns early whenever Utils.preventMultipleClicks returns false.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ivProfileImage:
                imageUtils.showImageChooser(502, 503);
                break;
            case R.id.btnSaveProfile:
                updateProfile();
                break;
            case R.id.btnChangePassword:
                changePassword();
                break;
            case R.id.tvMoreInfo: {
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                // The current UserData goes to MoreInfoActivity, and its answer comes back under
                // 515 in onActivityResult.
                Transition.transitForResult(this, MoreInfoActivity.class, 515, bundle);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
