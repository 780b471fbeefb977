/*
 * The answer to creating a booking, a message and the new job id, made Parcelable so it can be
 * passed between Android components.
 */
package com.mivalio.models.createBookingData;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateBookingResponse implements Parcelable {

    private String message;
    private Data data;

    public CreateBookingResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, message first and then data;
     * changing one side without the other misreads the Parcel.
     */
    protected CreateBookingResponse(Parcel in) {
        message = in.readString();
        // data travels through Java serialization, which is why createBookingData.Data is
        // Serializable; a null data is written and read back as null.
        data = (Data) in.readSerializable();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeSerializable(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateBookingResponse> CREATOR = new Creator<CreateBookingResponse>() {
        @Override
        public CreateBookingResponse createFromParcel(Parcel in) {
            return new CreateBookingResponse(in);
        }

        @Override
        public CreateBookingResponse[] newArray(int size) {
            return new CreateBookingResponse[size];
        }
    };
}
