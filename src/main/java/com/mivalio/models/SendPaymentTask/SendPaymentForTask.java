/*
 * Carries a fare estimate between Android components by writing its Data into a Parcel as a single
 * Serializable.
 */
package com.mivalio.models.SendPaymentTask;

import android.os.Parcel;
import android.os.Parcelable;

public class SendPaymentForTask implements Parcelable {

    private Data data;

    public SendPaymentForTask() {
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order; here that is one
     * Serializable, and null comes back as null.
     */
    protected SendPaymentForTask(Parcel in) {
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

    /**
     * Parcelable requires this field; Android calls createFromParcel to rebuild an object and
     * newArray to make typed arrays.
     */
    public static final Creator<SendPaymentForTask> CREATOR = new Creator<SendPaymentForTask>() {
        @Override
        public SendPaymentForTask createFromParcel(Parcel in) {
            return new SendPaymentForTask(in);
        }

        @Override
        public SendPaymentForTask[] newArray(int size) {
            return new SendPaymentForTask[size];
        }
    };
}
