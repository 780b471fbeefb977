/*
 * Gson model of the map provider settings, with one nested object per provider holding that
 * provider's credentials. The server fills it and only getters exist, so the values cannot be
 * changed after parsing. Callers pick the nested object that matches type and read its keys.
 */
package com.mivalio.models.jungleworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The map provider settings. type picks the provider whose keys are sent with map requests:
 * 1 HERE, 2 Google, 3 Mapbox; the map server's own key is always sent.
 */
public class MapConfig {

    /**
     * Boxed Integer, so it is null when the JSON has no type; unboxing it into an int without a
     * null check throws NullPointerException.
     */
    @Expose
    private Integer type;
    /**
     * Credentials object for the map server; it is null if the JSON leaves it out.
     */
    @SerializedName("jungle_map")
    @Expose
    private JungleMap jungleMap;
    @SerializedName("here_map")
    @Expose
    private HereMap hereMap;
    @SerializedName("google_map")
    @Expose
    private GoogleMap googleMap;
    @SerializedName("map_box")
    @Expose
    private MapBox mapBox;

    public Integer getType() {
        return type;
    }

    public JungleMap getJungleMap() {
        return jungleMap;
    }

    public HereMap getHereMap() {
        return hereMap;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public MapBox getMapBox() {
        return mapBox;
    }

    /**
     * Holds the map server's Android key under android_fm_key.
     */
    public static class JungleMap {

        @SerializedName("android_fm_key")
        @Expose
        private String androidFmKey;

        public String getAndroidFmKey() {
            return androidFmKey;
        }
    }

    /**
     * HERE credentials as an app id and app code pair; both are needed together.
     */
    public static class HereMap {

        @SerializedName("app_id")
        @Expose
        private String appId;
        @SerializedName("app_code")
        @Expose
        private String appCode;

        public String getAppId() {
            return appId;
        }

        public String getAppCode() {
            return appCode;
        }
    }

    /**
     * Google credentials: either an API key, or a client id with a signature.
     */
    public static class GoogleMap {

        @Expose
        private String client_id;
        @Expose
        private String signature;
        @SerializedName("api_key")
        @Expose
        private String apiKey;

        public String getClient_id() {
            return client_id;
        }

        public String getSignature() {
            return signature;
        }

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * Mapbox credentials, a single access token.
     */
    public static class MapBox {

        @SerializedName("access_token")
        @Expose
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
