package com.mivalio.models.paystack.paystackreference;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A started card payment: the gateway's public key, the reference to charge and the amount in
 * minor units.
 */
public class Data implements Serializable {

    @SerializedName("public_key")
    @Expose
    private String publicKey;
    @SerializedName("reference_id")
    @Expose
    private String referenceId;
    @Expose
    private Long amount;

    public String getPublicKey() {
        return publicKey;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public Long getAmount() {
        return amount;
    }
}
