/*
 * Serializable fare quote that CustomPricing carries inside a Parcel, holding the total fare, the
 * original amount and a ride type code. Every field is a primitive, so keys missing from the JSON
 * read as 0.
 */
package com.mivalio.models.pricing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable {

    @SerializedName("total_fare")
    @Expose
    private double totalFare;
    @SerializedName("original_amount")
    @Expose
    private double originalAmount;
    @SerializedName("ride_type")
    @Expose
    private int rideType;

    public double getTotalFare() {
        return totalFare;
    }

    public double getOriginalAmount() {
        return originalAmount;
    }

    public int getRideType() {
        return rideType;
    }
}
