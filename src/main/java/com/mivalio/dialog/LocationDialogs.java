/*
 * Shows location-related alerts using AlertDialog and OptionsDialog. The class holds no state, and
 * each call builds and shows a fresh dialog.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.mivalio.R;

/**
 * The alerts the map screens show when Google Play services or location are missing.
 */
public class LocationDialogs {

    public void showGooglePlayErrorAlert(Activity activity) {
        // An OK-only message with no listener, so the button just closes it.
        new AlertDialog.Builder(activity).message(R.string.google_play_services_required).button(R.string.ok_text).build().show();
    }

    /**
     * When both the GPS and the network provider are off, offers to open the location settings.
     */
    public void showLocationSettingsAlert(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Nothing is shown when the location service is unavailable or either provider is enabled;
        // only both providers off leads to the prompt.
        if (locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return;
        // The negative button keeps the builder's default Cancel text and does nothing beyond
        // closing. The positive button opens the system location settings after OptionsDialog has
        // dismissed itself.
        new OptionsDialog.Builder(activity).message(R.string.location_services_off).positiveButton(R.string.open_settings)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpackData) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpackData) {
                    }
                }).build().show();
    }
}
