/*
 * The fare estimate that Gson reads. It is Serializable, as is its nested Currency, so
 * SendPaymentForTask can write it to a Parcel in one piece.
 */
package com.mivalio.models.SendPaymentTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A fare estimate: the fare range, the discount and one toll per delivery.
 */
public class Data implements Serializable {

    @SerializedName("fare_lower_limit")
    @Expose
    private double fareLowerLimit;
    @SerializedName("fare_upper_limit")
    @Expose
    private double fareUpperLimit;
    /**
     * The discount comes as text, not as a number.
     */
    @Expose
    private String discount;
    /**
     * Null when toll_taxes is absent.
     */
    @SerializedName("toll_taxes")
    @Expose
    private List<Double> tollTaxes;
    @Expose
    private Currency currency;

    public double getFareLowerLimit() {
        return fareLowerLimit;
    }

    public double getFareUpperLimit() {
        return fareUpperLimit;
    }

    public String getDiscount() {
        return discount;
    }

    public List<Double> getTollTaxes() {
        return tollTaxes;
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * Must be Serializable too, because serializing Data also writes this field; otherwise writing
     * fails with NotSerializableException.
     */
    public static class Currency implements Serializable {

        @Expose
        private String symbol;

        public String getSymbol() {
            return symbol;
        }
    }
}
