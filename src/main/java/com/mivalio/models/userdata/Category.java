/*
 * Serializable so that it can travel inside the Serializable form models that hold it. Gson fills
 * every field; the numeric fields are primitives, so missing values read as 0, while a missing
 * name reads as null. Only getters exist, so the selected quantity comes from the payload, not
 * from code here.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A service of a multiple-category form, with its fares and the quantity the user picked.
 */
public class Category implements Serializable {

    @SerializedName("category_id")
    @Expose
    private int categoryId;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    /**
     * Base fare, with the per-kilometre and per-minute rates below; how they are combined into a
     * price is left to the caller.
     */
    @SerializedName("base_fare")
    @Expose
    private double baseFare;
    @SerializedName("per_kilometer_charges")
    @Expose
    private double perKilometerCharges;
    @SerializedName("per_minute_charges")
    @Expose
    private double perMinuteCharges;
    @SerializedName("cancellation_charges")
    @Expose
    private double cancellationCharges;
    /**
     * Count of this service that the user chose; 0 when absent.
     */
    @SerializedName("selected_quantity")
    @Expose
    private int selectedQuantity;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public double getPerKilometerCharges() {
        return perKilometerCharges;
    }

    public double getPerMinuteCharges() {
        return perMinuteCharges;
    }

    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }
}
