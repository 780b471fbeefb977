/*
 * Parcelable wrapper that carries a list of payment options between Android components. Each item
 * is written and read through Datum's own Parcel code.
 */
package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethods implements Parcelable {

    /**
     * Starts as an empty list rather than null, so getData can be iterated before setData is
     * called.
     */
    private List<Datum> data = new ArrayList<>();

    public PaymentMethods() {
    }

    protected PaymentMethods(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so after setData(null)
        // data comes back null from a parcel.
        data = in.createTypedArrayList(Datum.CREATOR);
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentMethods> CREATOR = new Creator<PaymentMethods>() {
        @Override
        public PaymentMethods createFromParcel(Parcel in) {
            return new PaymentMethods(in);
        }

        @Override
        public PaymentMethods[] newArray(int size) {
            return new PaymentMethods[size];
        }
    };
}
