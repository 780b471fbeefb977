/*
 * Holds a place search response decoded with Gson, where the list under the JSON key "data" is
 * exposed as the predictions. Each Predictions entry carries one place's address text, place id,
 * numeric coordinates and address components. It also carries a LatLng that is not read from the
 * response and can be attached later through setLatLng.
 */
package com.mivalio.utility.placeapi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/*Class for getting the auto-complete data*/
public class AutoComplete {

    @SerializedName("data")
    @Expose
    private ArrayList<Predictions> data;

    /**
     * @return The predictions
     */
    public ArrayList<Predictions> getPredictions() {
        return data;
    }

    /**
     * @param data The predictions
     */
    public void setPredictions(ArrayList<Predictions> data) {
        this.data = data;
    }

    public class Predictions {

        @SerializedName("formatted_address")
        @Expose
        private String formattedAddress;

        @SerializedName("lat")
        @Expose
        private Double lat;

        @SerializedName("lng")
        @Expose
        private Double lng;

        @SerializedName("address_components")
        @Expose
        private ArrayList<AddressComponent> addressComponents = null;

        @SerializedName("place_id")
        @Expose
        private String placeId;

        @SerializedName("address")
        @Expose
        private String address;

        /**
         * Has no JSON name annotation and is filled through setLatLng, apart from the lat and lng
         * numbers read from the response.
         */
        private LatLng latlng;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        /**
         * Boxed Double, so the value stays null when the response has no "lat" key; the same holds
         * for getLng.
         */
        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public void setLatLng(LatLng latLng) {
            latlng = latLng;
        }

        public LatLng getLatlng() {
            return latlng;
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }


        public ArrayList<AddressComponent> getAddressComponents() {
            return addressComponents;
        }

    }
}
