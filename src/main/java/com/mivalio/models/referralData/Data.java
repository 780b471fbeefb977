/*
 * Gson model of a referral result; newCredits is a boxed Double, so it is null when the JSON omits
 * it.
 */
package com.mivalio.models.referralData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("new_credits")
    @Expose
    private Double newCredits;

    public Double getNewCredits() {
        return newCredits;
    }
}
