/*
 * Parcelable payment option that is either parsed by Gson from the server list or built in code
 * for a built-in choice, and passed between Android components through a Parcel. The Parcel
 * constructor and writeToParcel must handle the four fields in the same order, since a Parcel
 * stores no field names.
 */
package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved card, or a built-in option (cash, wallet, card gateway) whose label is shown in place
 * of the last four digits. selectedCard is the list's current selection.
 */
public class Datum implements Parcelable {

    @SerializedName("payment_method")
    @Expose
    private long paymentMethod;
    @SerializedName("card_id")
    @Expose
    private String cardId;
    @SerializedName("last4_digits")
    @Expose
    private String last4Digits;
    /**
     * transient keeps the selection out of Gson, which skips transient fields, but writeToParcel
     * still writes it, so the selection survives a parcel round trip but is never read from or
     * written to JSON.
     */
    public transient boolean selectedCard;

    /**
     * Builds a built-in option; cardId stays null and the label is stored where the last four
     * digits would go.
     */
    public Datum(long paymentMethod, String label) {
        this.paymentMethod = paymentMethod;
        this.last4Digits = label;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field.
     */
    protected Datum(Parcel in) {
        paymentMethod = in.readLong();
        cardId = in.readString();
        last4Digits = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        selectedCard = in.readByte() != 0;
    }

    public long getPaymentMethod() {
        return paymentMethod;
    }

    public String getCardId() {
        return cardId;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(paymentMethod);
        dest.writeString(cardId);
        dest.writeString(last4Digits);
        dest.writeByte((byte) (selectedCard ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild items from a Parcel, for example in PaymentMethods'
     * createTypedArrayList.
     */
    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };
}
