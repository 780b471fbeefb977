/*
 * A bill breakdown read by Gson: the amount before and after changes, discount, tip, taxes and
 * credit used. Each amount is 0 when the response leaves it out.
 */
package com.mivalio.models.billbreakdown;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Amounts are in the task currency; the two defaults are percentages.
 */
public class Data {

    @SerializedName("actual_amount")
    @Expose
    private double actualAmount;
    @SerializedName("payable_amount")
    @Expose
    private double paybleAmount;
    @Expose
    private double discount;
    @Expose
    private double tip;
    @SerializedName("service_tax")
    @Expose
    private double serviceTax;
    @Expose
    private double vat;
    /**
     * Taken as sent; nothing here works the payable amount out from the other fields.
     */
    @SerializedName("credit_used")
    @Expose
    private double creditUsed;
    /**
     * The two default percentages stay as text, unlike the amounts, and are null when absent;
     * callers parse them before using them as numbers.
     */
    @SerializedName("default_service_tax")
    @Expose
    private String defaultServiceTax;
    @SerializedName("default_vat_percentage")
    @Expose
    private String defaultVatPercentage;

    public double getActualAmount() {
        return actualAmount;
    }

    public double getPaybleAmount() {
        return paybleAmount;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTip() {
        return tip;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public double getVat() {
        return vat;
    }

    public double getCreditUsed() {
        return creditUsed;
    }

    public String getDefaultServiceTax() {
        return defaultServiceTax;
    }

    public String getDefaultVatPercentage() {
        return defaultVatPercentage;
    }
}
