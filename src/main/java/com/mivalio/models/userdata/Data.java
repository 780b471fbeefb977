/*
 * Serializable user payload filled by Gson; a few setters let callers replace the option
 * templates, categories and wallet flag after parsing. Integer flags are turned into booleans by
 * comparing with 1. getVendorPromos never returns null: on the first call it creates an empty
 * VendorPromos and stores it.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's payload: account, active form (slot 0 of form settings) and its templates.
 */
public class Data implements Serializable {

    @SerializedName("vendor_details")
    @Expose
    private VendorDetails vendorDetails;
    /**
     * Null when the JSON omits it and possibly empty, so check the size before reading slot 0.
     */
    @SerializedName("form_settings")
    @Expose
    private ArrayList<Datum> formSettings;
    @SerializedName("app_access_token")
    @Expose
    private String appAccessToken;
    /**
     * Boxed Integers, null when absent; unboxing either one into an int without a check throws
     * NullPointerException.
     */
    @SerializedName("android_device_type")
    @Expose
    private Integer androidDeviceType;
    @SerializedName("new_user_id")
    @Expose
    private Integer newUserId;
    @SerializedName("signup_template_data")
    @Expose
    private ArrayList<Item> signupTemplateData;
    /**
     * These three option groups can be replaced through their setters, for example when a
     * different form becomes active.
     */
    @SerializedName("user_options")
    @Expose
    private UserOptions userOptions;
    @SerializedName("delivery_options")
    @Expose
    private UserOptions deliveryOptions;
    @SerializedName("additional_options")
    @Expose
    private UserOptions additionalOptions;
    /**
     * Kept as the raw JSON string; it is not parsed here.
     */
    @SerializedName("delivery_type_templates")
    @Expose
    private String deliveryTypeTemplates;
    /**
     * Set through setCategories.
     */
    private List<Category> categories;
    @SerializedName("vendor_promos")
    @Expose
    private VendorPromos vendorPromos;
    /**
     * Raw int returned unchanged by getIsWalletExist and replaced by setWallet_exist; it reads 0
     * when absent.
     */
    @SerializedName("wallet_exist")
    @Expose
    private int walletExist;
    @SerializedName("welcome_pop_up")
    @Expose
    private String welcomePopUp;
    /**
     * Only 1 enables capacity management; 0, 2 or a missing value all give false.
     */
    @SerializedName("is_capacity_management_enabled")
    @Expose
    private int isCapacityManagementEnabled;

    public VendorDetails getVendorDetails() {
        return vendorDetails;
    }

    public ArrayList<Datum> getFormSettings() {
        return formSettings;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public Integer getAndroidDeviceType() {
        return androidDeviceType;
    }

    public Integer getNewUserId() {
        return newUserId;
    }

    public ArrayList<Item> getSignupTemplateData() {
        return signupTemplateData;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public void setUserOptions(UserOptions userOptions) {
        this.userOptions = userOptions;
    }

    public UserOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    public void setDeliveryOptions(UserOptions deliveryOptions) {
        this.deliveryOptions = deliveryOptions;
    }

    public UserOptions getAdditionalOptions() {
        return additionalOptions;
    }

    public void setAdditionalOptions(UserOptions additionalOptions) {
        this.additionalOptions = additionalOptions;
    }

    public void setDeliveryTypeTemplates(String deliveryTypeTemplates) {
        this.deliveryTypeTemplates = deliveryTypeTemplates;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public VendorPromos getVendorPromos() {
        // Stores the new object, so later calls return the same instance and any changes made to
        // it persist.
        if (vendorPromos == null)
            vendorPromos = new VendorPromos();
        return vendorPromos;
    }

    public int getIsWalletExist() {
        return walletExist;
    }

    /**
     * The setter is named after the JSON key, but it writes walletExist.
     */
    public void setWallet_exist(int walletExist) {
        this.walletExist = walletExist;
    }

    public String getWelcomePopUp() {
        return welcomePopUp;
    }

    public boolean isCapacityManagementEnabled() {
        // Compares with 1 rather than testing for non-zero, so a value such as 2 reads as false.
        return isCapacityManagementEnabled == 1;
    }
}
