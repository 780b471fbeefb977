package com.mivalio.appdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivalio.BuildConfig;

import co.paystack.android.api.ApiClient;

import okhttp3.HttpUrl;

/**
 * Server URLs and app modes. When a local server address is set (preference "local_server_url",
 * see setLocalServerUrl), every base URL keeps its path but takes that address's scheme, host
 * and port.
 */
public final class Config {

    private static final String PREFERENCES = "config";
    private static final String KEY_LOCAL_SERVER_URL = "local_server_url";
    private static final String KEY_APP_MODE = "app_mode";

    /** Read once from the preferences, then kept in step by setLocalServerUrl. */
    private static String localServerUrl;
    private static boolean isLocalServerUrlLoaded;

    public enum AppMode {
        LIVE("Live", BuildConfig.PAYMENT_BASE_URL, "https://pricing.example/"),
        TEST("Test", "https://test-api.example/", "https://test-pricing.example/"),
        DEV("Dev", "https://dev-api.example/", "https://dev-pricing.example/");

        public final String modeName;
        final String serverUrl;
        final String pricingUrl;

        AppMode(String modeName, String serverUrl, String pricingUrl) {
            this.modeName = modeName;
            this.serverUrl = serverUrl;
            this.pricingUrl = pricingUrl;
        }
    }

    public static final String GOKADA_URL = BuildConfig.GOKADA_MAP_BASE_URL;
    public static final String GEO_IP_URL = "https://geoip.example/";
    public static final String JUNGLE_MAPS_URL = "https://maps-api.example/";
    public static final String GOOGLE_MAPS_URL = "https://directions.example/";
    /** The card gateway SDK's own base URL, which it reads from ApiClient.API_URL for each charge. */
    private static final String CARD_GATEWAY_URL = ApiClient.API_URL;

    private Config() {
    }

    /** Release builds hide the developer switches for server, device type and flavour. */
    public static boolean isRelease() {
        return !BuildConfig.DEBUG;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static AppMode getAppMode(Context context) {
        return AppMode.valueOf(preferences(context).getString(KEY_APP_MODE, isRelease() ? AppMode.LIVE.name() : AppMode.TEST.name()));
    }

    public static void setAppMode(Context context, AppMode appMode) {
        preferences(context).edit().putString(KEY_APP_MODE, appMode.name()).apply();
    }

    public static String getCurrentAppModeName(Context context) {
        return getAppMode(context).modeName;
    }

    /** The app backend's base URL, ending with a slash. */
    public static String getServerUrl(Context context) {
        return resolve(getAppMode(context).serverUrl, context);
    }

    public static String getPricingUrl(Context context) {
        return resolve(getAppMode(context).pricingUrl, context);
    }

    /**
     * Points every base URL at a local server, e.g. "http://127.0.0.1:8080". Null or empty clears
     * it, so the given URLs are used again.
     */
    public static void setLocalServerUrl(Context context, String url) {
        if (url == null || url.trim().isEmpty()) {
            preferences(context).edit().remove(KEY_LOCAL_SERVER_URL).apply();
            localServerUrl = null;
        } else {
            preferences(context).edit().putString(KEY_LOCAL_SERVER_URL, url.trim()).apply();
            localServerUrl = url.trim();
        }
        isLocalServerUrlLoaded = true;
        ApiClient.API_URL = resolve(CARD_GATEWAY_URL, context);
    }

    /**
     * Context may be null; then the screen that AppManager last saw resumed is used to read the
     * preference the first time.
     */
    public static String getLocalServerUrl(Context context) {
        if (!isLocalServerUrlLoaded) {
            Context source = context != null ? context : AppManager.getInstance().getCurrentActivity();
            if (source != null) {
                localServerUrl = preferences(source).getString(KEY_LOCAL_SERVER_URL, null);
                isLocalServerUrlLoaded = true;
            }
        }
        return localServerUrl;
    }

    /**
     * The given base URL, or the same path on the local server when one is set; for example
     * https://api.example/v2/ becomes http://127.0.0.1:8080/v2/.
     */
    public static String resolve(String baseUrl, Context context) {
        String local = getLocalServerUrl(context);
        if (local == null)
            return baseUrl;
        HttpUrl localUrl = HttpUrl.get(local);
        return HttpUrl.get(baseUrl).newBuilder()
                .scheme(localUrl.scheme())
                .host(localUrl.host())
                .port(localUrl.port())
                .build().toString();
    }
}
