/*
 * Maps one promo or coupon from JSON through Gson and adds a selection flag that is set on the
 * client side. The getters keep the snake_case JSON names while the fields use camelCase.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promo or coupon. benefit_type tells how promo_value applies.
 */
public class Promos implements Serializable {

    @SerializedName("promo_id")
    @Expose
    private Integer promoId;
    @SerializedName("access_id")
    @Expose
    private Integer accessId;
    @SerializedName("promo_code")
    @Expose
    private String promoCode;
    @SerializedName("benefit_type")
    @Expose
    private Integer benefitType;
    @SerializedName("promo_value")
    @Expose
    private Double promoValue;
    /**
     * Public and not transient, so Gson reads and writes it under the key isSelected, and code can
     * change it without calling setSelected.
     */
    public boolean isSelected;

    public Integer getPromo_id() {
        return promoId;
    }

    public Integer getAccess_id() {
        return accessId;
    }

    public String getPromo_code() {
        return promoCode;
    }

    public Integer getBenefit_type() {
        return benefitType;
    }

    public Double getPromo_value() {
        return promoValue;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
