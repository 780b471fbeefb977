package com.mivalio.utility.placeapi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Type-ahead suggestions of the location search.
 */
public class AutoComplete2 {

    private ArrayList<Predictions2> predictions;

    public ArrayList<Predictions2> getPredictions() {
        return predictions;
    }

    public void setPredictions(ArrayList<Predictions2> predictions) {
        this.predictions = predictions;
    }

    /**
     * One suggestion: its id for the details look-up, a name and the full address. The
     * coordinates come from the details look-up.
     */
    public static class Predictions2 {

        @SerializedName("location_id")
        @Expose
        private String locationId;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("address")
        @Expose
        private String address;

        private LatLng latLng;

        public String getLocationId() {
            return locationId;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }
    }
}
