/*
 * Parcelable wrapper around one pricing Data. Data travels inside the parcel through Java
 * serialization, so every field it holds must be Serializable.
 */
package com.mivalio.models.pricing;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomPricing implements Parcelable {

    private Data data;

    public CustomPricing() {
    }

    protected CustomPricing(Parcel in) {
        // The cast matches writeToParcel; a null data round-trips as null.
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

    public static final Creator<CustomPricing> CREATOR = new Creator<CustomPricing>() {
        @Override
        public CustomPricing createFromParcel(Parcel in) {
            return new CustomPricing(in);
        }

        @Override
        public CustomPricing[] newArray(int size) {
            return new CustomPricing[size];
        }
    };
}
