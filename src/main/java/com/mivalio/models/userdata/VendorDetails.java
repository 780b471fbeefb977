/*
 * Gson-mapped account record. Every field is read-only except the user id, which setUserId can
 * overwrite after loading.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer's account. registration_status 1 means complete; is_phone_verified 0 means the
 * OTP step is pending.
 */
public class VendorDetails implements Serializable {

    @SerializedName("referral_code")
    @Expose
    private String referralCode;
    /**
     * Primitive ints keep their default of 0 when the JSON key is absent, so a missing vendor_id
     * or user_id reads as 0.
     */
    @SerializedName("vendor_id")
    @Expose
    private int vendorId;
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    /**
     * Unannotated, so Gson maps it by the field name email.
     */
    private String email;
    @SerializedName("phone_no")
    @Expose
    private String phoneNo;
    @SerializedName("vendor_image")
    @Expose
    private String vendorImage;
    @SerializedName("app_access_token")
    @Expose
    private String appAccessToken;
    /**
     * Boxed, so credits is null when the key is absent, whereas the primitive pendingAmount reads
     * 0.0 instead.
     */
    private Double credits;
    @SerializedName("pending_amount")
    @Expose
    private double pendingAmount;
    /**
     * Kept as an int. Only 0 is given a meaning in the class comment, so test for 0 rather than
     * assuming 1 means verified.
     */
    @SerializedName("is_phone_verified")
    @Expose
    private int isPhoneVerified;
    @SerializedName("registration_status")
    @Expose
    private int registrationStatus;

    public String getReferralCode() {
        return referralCode;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getVendorImage() {
        return vendorImage;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public Double getCredits() {
        return credits;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    public int getIsPhoneVerified() {
        return isPhoneVerified;
    }

    public int getRegistrationStatus() {
        return registrationStatus;
    }
}
