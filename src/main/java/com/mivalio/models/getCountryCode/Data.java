/*
 * The continent and country codes that Gson reads from continent_code and country_code; each is
 * null when the response leaves it out.
 */
package com.mivalio.models.getCountryCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("continent_code")
    @Expose
    private String continentCode;
    @SerializedName("country_code")
    @Expose
    private String countryCode;

    public String getContinentCode() {
        return continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
