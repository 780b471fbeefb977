/*
 * Holds the id of the job a booking created, which is 0 if job_id is absent; it is Serializable so
 * CreateBookingResponse can parcel it.
 */
package com.mivalio.models.createBookingData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable {

    @SerializedName("job_id")
    @Expose
    private int jobId;

    public int getJobId() {
        return jobId;
    }
}
