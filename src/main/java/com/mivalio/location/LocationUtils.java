/*
 * Stores two coordinate pairs in one private preferences file: the last current location and a
 * separately chosen filter location, plus a filter address string. Coordinates are stored as the
 * raw bits of each double in long entries, because preferences have no double type, and are read
 * back the same way with 0.0 as the default. saveLocation and getLastLocation also copy the
 * current pair into the public static LATITUDE and LONGITUDE fields. Writes use apply(), so they
 * take effect in memory at once and reach disk in the background.
 */
package com.mivalio.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * The saved current location, and the filter location and address chosen for browsing and
 * booking. Both are kept in preferences; a missing location reads as (0, 0).
 */
public class LocationUtils {
    private static final String PREFERENCES = "location_utils";
    private static final String LAST_LATITUDE = "last_latitude";
    private static final String LAST_LONGITUDE = "last_longitude";
    private static final String FILTER_LATITUDE = "filter_latitude";
    private static final String FILTER_LONGITUDE = "filter_longitude";
    private static final String FILTER_ADDRESS = "filter_address";

    /** The last saved current location, kept in step with the preferences. */
    public static double LATITUDE, LONGITUDE;

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Location read(Context context, String latitudeKey, String longitudeKey) {
        SharedPreferences preferences = preferences(context);
        // The provider name is only a tag; these Location objects carry just the coordinates set
        // here.
        Location location = new Location("saved");
        // doubleToLongBits(0) is the bit pattern of 0.0, so a missing key decodes to exactly 0.0.
        // A stored 12.5 is kept as its 64-bit pattern and reads back as 12.5 with no rounding.
        location.setLatitude(Double.longBitsToDouble(preferences.getLong(latitudeKey, Double.doubleToLongBits(0))));
        location.setLongitude(Double.longBitsToDouble(preferences.getLong(longitudeKey, Double.doubleToLongBits(0))));
        return location;
    }

    private static void write(Context context, String latitudeKey, String longitudeKey, double latitude, double longitude) {
        // Both coordinates go through one editor, so they are applied together.
        preferences(context).edit()
                .putLong(latitudeKey, Double.doubleToLongBits(latitude))
                .putLong(longitudeKey, Double.doubleToLongBits(longitude))
                .apply();
    }

    public static void saveLocation(Context context, Location location) {
        write(context, LAST_LATITUDE, LAST_LONGITUDE, location.getLatitude(), location.getLongitude());
        // Mirrors the saved pair into the static fields, so code that reads them sees the new fix
        // at once.
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
    }

    /** Never null: (0, 0) until a location has been saved. */
    public static Location getLastLocation(Context context) {
        Location location = read(context, LAST_LATITUDE, LAST_LONGITUDE);
        // Refreshes the static fields from storage, so they match the preferences even before
        // anything has been saved in this process.
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        return location;
    }

    /** Null until a location has been saved. */
    public static LatLng getLastLatLng(Context context) {
        Location location = getLastLocation(context);
        // (0, 0) stands for "nothing saved", so a real fix at exactly that point also returns
        // null.
        if (location.getLatitude() == 0 && location.getLongitude() == 0)
            return null;
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static void setFilterLocation(Context context, Location location) {
        // Leaves LATITUDE and LONGITUDE untouched; only the current location updates them.
        write(context, FILTER_LATITUDE, FILTER_LONGITUDE, location.getLatitude(), location.getLongitude());
    }

    /** Never null: (0, 0) when no filter location is set. */
    public static Location getFilterLocation(Context context) {
        return read(context, FILTER_LATITUDE, FILTER_LONGITUDE);
    }

    public static void clearFilterLocation(Context context) {
        // With the keys removed, getFilterLocation falls back to (0, 0). The filter address is
        // kept.
        preferences(context).edit().remove(FILTER_LATITUDE).remove(FILTER_LONGITUDE).apply();
    }

    public static void setFilterAddress(Context context, String address) {
        preferences(context).edit().putString(FILTER_ADDRESS, address).apply();
    }

    public static String getFilterAddress(Context context) {
        // Returns an empty string, not null, when no address has been set.
        return preferences(context).getString(FILTER_ADDRESS, "");
    }
}
