/*
 * Wrapper holding one referral Data payload; data is null until it is parsed or set.
 */
package com.mivalio.models.referralData;

public class ReferralModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
