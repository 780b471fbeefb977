package com.mivalio.models.subtask;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

/**
 * A location cell's stored value. getLatLng throws when a coordinate is missing.
 */
public class Location {

    @Expose
    private String address;
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
