package com.mivalio.retrofit2;

import android.content.Context;

import com.mivalio.appdata.Config;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiInterface on each server's base URL. Config.resolve points every base URL at the local
 * server when one is set.
 */
public final class RestClient {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final HashMap<String, ApiInterface> INTERFACES = new HashMap<>();

    private RestClient() {
    }

    private static synchronized ApiInterface create(String baseUrl) {
        ApiInterface apiInterface = INTERFACES.get(baseUrl);
        if (apiInterface == null) {
            apiInterface = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(HTTP_CLIENT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface.class);
            INTERFACES.put(baseUrl, apiInterface);
        }
        return apiInterface;
    }

    /** The app backend of the current app mode. */
    public static ApiInterface getApiInterface(Context context) {
        return create(Config.getServerUrl(context));
    }

    /** Settings and place-search server. */
    public static ApiInterface getGokadaInterface() {
        return create(Config.resolve(Config.GOKADA_URL, null));
    }

    /** Country look-up by the caller's IP address. */
    public static ApiInterface getZohoApiInterface() {
        return create(Config.resolve(Config.GEO_IP_URL, null));
    }

    /** Map server: reverse geocode, text search, directions and distance matrices. */
    public static ApiInterface getJungleMapsApi() {
        return create(Config.resolve(Config.JUNGLE_MAPS_URL, null));
    }

    /** Directions web API. */
    public static ApiInterface getGoogleMapApiInterface() {
        return create(Config.resolve(Config.GOOGLE_MAPS_URL, null));
    }

    /** Fare calculation server of the current app mode. */
    public static ApiInterface getPricingApiInterface(Context context) {
        return create(Config.getPricingUrl(context));
    }
}
