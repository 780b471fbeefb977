/*
 * Parcelable wrapper around one payment reference. Because Data is Serializable, it is written
 * into the parcel with Java serialization rather than field by field, so every field of Data must
 * be Serializable too.
 */
package com.mivalio.models.paystack.paystackreference;

import android.os.Parcel;
import android.os.Parcelable;

public class PaystackReference implements Parcelable {

    private Data data;

    public PaystackReference() {
    }

    protected PaystackReference(Parcel in) {
        // The cast matches writeToParcel, which writes this same Data; a null data is written as
        // null and read back as null.
        data = (Data) in.readSerializable();
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaystackReference> CREATOR = new Creator<PaystackReference>() {
        @Override
        public PaystackReference createFromParcel(Parcel in) {
            return new PaystackReference(in);
        }

        @Override
        public PaystackReference[] newArray(int size) {
            return new PaystackReference[size];
        }
    };
}
