/*
 * Holds the app configuration as Gson reads it, mostly flags sent as integers. Some getters hand
 * back the raw int and leave the comparison to the caller. Others turn it into a boolean by
 * testing for exactly 1, so 0, 2, or a field left out and read as 0 all count as off. Contact
 * details and map settings come back as nested objects, and a few values stay as raw text or as
 * untyped data.
 */
package com.mivalio.models.appConfiguration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.jungleworks.MapConfig;

/**
 * The app configuration from fetch_app_configuration, kept by AppConfig. Flags sent as 0 or 1 are read
 * as booleans.
 */
public class Datum {

    /**
     * Boxed, so an absent app_version stays null; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("app_version")
    @Expose
    private Integer appVersion;
    /**
     * Like every primitive flag here, this is 0 when the field is missing from the response.
     */
    @SerializedName("is_force")
    @Expose
    private int isForce;
    @SerializedName("is_nlevel")
    @Expose
    private int isNLevel;
    /**
     * This field has neither SerializedName nor Expose. Gson still fills it by its field name,
     * unless the Gson instance takes only exposed fields, in which case it stays 0.
     */
    private int vertical;
    @SerializedName("is_scheduling_enabled")
    @Expose
    private int isSchedulingEnabled;
    /**
     * Left untyped, so Gson reads cancel_config as whatever shape arrives: maps, lists, strings,
     * doubles or booleans.
     */
    @SerializedName("cancel_config")
    @Expose
    private Object cancelConfig;
    @SerializedName("tip_enabled")
    @Expose
    private int tipEnabled;
    @SerializedName("tip_type")
    @Expose
    private int tipType;
    @SerializedName("payment_step")
    @Expose
    private int paymentStep;
    /**
     * tip_default_values is kept as raw text, and the reader parses the values out of it;
     * delivery_type_templates below is held the same way.
     */
    @SerializedName("tip_default_values")
    @Expose
    private String tipDefaultValues;
    @SerializedName("show_prefill_data")
    @Expose
    private int showPrefillData;
    @SerializedName("show_service_provider")
    @Expose
    private int showServiceProvider;
    @SerializedName("multiple_agents")
    @Expose
    private int multipleAgents;
    @SerializedName("is_recurring")
    @Expose
    private int isRecurring;
    @SerializedName("is_multiple_task_allowed")
    @Expose
    private int isMultipleTaskAllowed;
    @SerializedName("delivery_type_templates")
    @Expose
    private String deliveryTypeTemplates;
    @SerializedName("referral_image")
    @Expose
    private String referralImage;
    @SerializedName("is_customer_wallet")
    @Expose
    private int isCustomerWallet;
    @SerializedName("is_guest_login")
    @Expose
    private int isGuestLogin;
    @SerializedName("is_otp_required")
    @Expose
    private int isOtpRequired;
    @SerializedName("is_customer_signup_template")
    @Expose
    private int isCustomerSignupTemplate;
    @SerializedName("show_payment_screen")
    @Expose
    private int showPaymentScreen;
    @SerializedName("is_promo_required")
    @Expose
    private int isPromoRequired;
    @SerializedName("is_referral_required")
    @Expose
    private int isReferralRequired;
    @SerializedName("is_hippo_chat_enabled")
    @Expose
    private int isHippoChatEnabled;
    @SerializedName("is_credit_enabled")
    @Expose
    private int isCreditEnabled;
    @SerializedName("is_tags_enabled")
    @Expose
    private int isTagsEnabled;
    @SerializedName("is_toll_enabled")
    @Expose
    private int isTollEnabled;
    @SerializedName("is_masking")
    @Expose
    private int isMasking;
    @SerializedName("show_tnc")
    @Expose
    private int showTnc;
    @SerializedName("is_facebook_required")
    @Expose
    private int isFacebookRequired;
    @SerializedName("is_google_required")
    @Expose
    private int isGoogleRequired;
    @SerializedName("contact_details")
    @Expose
    private ContactDetails contactDetails;
    @SerializedName("map_config")
    @Expose
    private MapConfig mapConfig;

    public Integer getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the number as sent, with no test against 1, so the caller decides what each value
     * means.
     */
    public int getIsForce() {
        return isForce;
    }

    /**
     * For example, is_nlevel 1 gives true, while 0, a missing field, or 2 gives false.
     */
    public boolean getIsNLevel() {
        return isNLevel == 1;
    }

    public int getVertical() {
        return vertical;
    }

    public int getIsSchedulingEnabled() {
        return isSchedulingEnabled;
    }

    public Object getCancelConfig() {
        return cancelConfig;
    }

    public int getTipEnabled() {
        return tipEnabled;
    }

    /**
     * The tip type comes back as the number sent; what each number means is decided by the caller.
     */
    public int getTip_type() {
        return tipType;
    }

    public int getPaymentStep() {
        return paymentStep;
    }

    /**
     * Null when tip_default_values is absent from the response.
     */
    public String getTipDefaultVlues() {
        return tipDefaultValues;
    }

    public int getShowPrefillData() {
        return showPrefillData;
    }

    public int getShowServiceProvider() {
        return showServiceProvider;
    }

    public int getMultipleAgents() {
        return multipleAgents;
    }

    /**
     * Tests for exactly 1, like the other boolean getters below; is_recurring 2 would read as
     * false.
     */
    public boolean isRecurring() {
        return isRecurring == 1;
    }

    public boolean isMultipleTaskAllowed() {
        return isMultipleTaskAllowed == 1;
    }

    public String getDeliveryTypeTemplates() {
        return deliveryTypeTemplates;
    }

    public String getReferralImage() {
        return referralImage;
    }

    /**
     * An int getter like getIsForce; the caller compares the wallet flag itself.
     */
    public int getIsCustomer_wallet() {
        return isCustomerWallet;
    }

    public boolean isGuestLogin() {
        return isGuestLogin == 1;
    }

    public boolean getIsOtpRequired() {
        return isOtpRequired == 1;
    }

    public boolean getIsCustomerSignupTemplate() {
        return isCustomerSignupTemplate == 1;
    }

    public boolean getShowPaymentScreen() {
        return showPaymentScreen == 1;
    }

    public boolean getIsPromoRequired() {
        return isPromoRequired == 1;
    }

    public boolean getIsReferralRequired() {
        return isReferralRequired == 1;
    }

    public boolean getIsHippoChatEnabled() {
        return isHippoChatEnabled == 1;
    }

    public boolean getIsCreditEnabled() {
        return isCreditEnabled == 1;
    }

    public boolean getIsTagsEnabled() {
        return isTagsEnabled == 1;
    }

    public boolean isTollEnabled() {
        return isTollEnabled == 1;
    }

    public boolean isMasking() {
        return isMasking == 1;
    }

    public boolean getShowTNC() {
        return showTnc == 1;
    }

    public boolean getIsFacebookRequired() {
        return isFacebookRequired == 1;
    }

    public boolean getIs_google_required() {
        return isGoogleRequired == 1;
    }

    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    /**
     * Holds only the terms text. tnc has no Expose annotation, so a Gson instance that reads only
     * exposed fields leaves it null.
     */
    public static class ContactDetails {

        private String tnc;

        public String getTnc() {
            return tnc;
        }
    }
}
