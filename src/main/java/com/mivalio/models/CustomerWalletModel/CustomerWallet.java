/*
 * The customer's wallet, read by Gson from credit_limit and wallet_balance; either field is 0 when
 * the response leaves it out.
 */
package com.mivalio.models.CustomerWalletModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerWallet {

    @SerializedName("credit_limit")
    @Expose
    private double creditLimit;
    @SerializedName("wallet_balance")
    @Expose
    private double walletBalance;

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getWalletBalance() {
        return walletBalance;
    }
}
