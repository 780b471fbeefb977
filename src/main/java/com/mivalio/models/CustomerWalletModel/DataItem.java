/*
 * One wallet transaction as Gson parses it from the response, plus a view type the list sets on
 * the client.
 */
package com.mivalio.models.CustomerWalletModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wallet transaction. itemType is local only: 0 for a transaction row, 1 for the adapter's
 * progress row.
 */
public class DataItem {

    /**
     * Being transient, this field is neither read nor written by Gson, so every parsed item starts
     * at 0, the transaction row, until setItemType changes it.
     */
    private transient int itemType;
    @Expose
    private long id;
    /**
     * amount and closingBalance hold the text the response sends; nothing here parses them as
     * numbers.
     */
    @Expose
    private String amount;
    @SerializedName("closing_balance")
    @Expose
    private String closingBalance;
    @SerializedName("payment_type")
    @Expose
    private int paymentType;
    @SerializedName("payment_datetime")
    @Expose
    private String paymentDatetime;
    @Expose
    private String description;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getClosingBalance() {
        return closingBalance;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getPaymentDatetime() {
        return paymentDatetime;
    }

    public String getDescription() {
        return description;
    }
}
