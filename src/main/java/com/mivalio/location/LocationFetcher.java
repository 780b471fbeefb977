package com.mivalio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mivalio.utility.Log;

/**
 * Requests location updates from the platform's location service and reports each fix to the
 * context, which must implement {@link OnLocationChangedListener}. Location mode 0 listens
 * passively, 1 uses the network provider and 2 the GPS (falling back to the network provider
 * when GPS is off). Updates start on construction; {@link #destroy()} stops them and
 * {@link #connect()} starts them again.
 */
public class LocationFetcher implements LocationListener {
    private static final String TAG = "LocationFetcher";

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location, int locationMode);
    }

    private final LocationManager locationManager;
    private final OnLocationChangedListener listener;
    private final long requestInterval;
    private final int locationMode;
    private boolean connected;

    public LocationFetcher(Context context, long requestInterval, int locationMode) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = (OnLocationChangedListener) context;
        this.requestInterval = requestInterval;
        this.locationMode = locationMode;
        connect();
    }

    private String getProvider() {
        if (locationMode == 0)
            return LocationManager.PASSIVE_PROVIDER;
        if (locationMode == 2 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return LocationManager.GPS_PROVIDER;
        return LocationManager.NETWORK_PROVIDER;
    }

    /**
     * Starts updates. A last known fix of the provider, if any, is reported on the next turn of
     * the main looper, after the caller holds this fetcher.
     */
    public void connect() {
        try {
            String provider = getProvider();
            locationManager.requestLocationUpdates(provider, requestInterval, 0, this, Looper.getMainLooper());
            connected = true;
            final Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null)
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (connected)
                        listener.onLocationChanged(lastKnown, locationMode);
                });
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Location updates unavailable: " + e.getMessage());
        }
    }

    public void destroy() {
        connected = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationChanged(location, locationMode);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
