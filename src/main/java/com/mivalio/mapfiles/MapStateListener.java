package com.mivalio.mapfiles;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Follows a map through touch and camera movement: touched and released with the finger,
 * unsettled while the camera moves, settled once the camera has stopped and no finger is on the
 * map. Programmatic camera moves settle too.
 */
public abstract class MapStateListener {
    private final Activity activity;
    private boolean mapTouched;
    private boolean mapSettled;
    private boolean cameraIdle = true;

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.activity = activity;
        map.setOnCameraMoveStartedListener(reason -> {
            cameraIdle = false;
            unsettleMap();
        });
        map.setOnCameraIdleListener(() -> {
            cameraIdle = true;
            if (!mapTouched)
                settleMap();
        });
        touchableMapFragment.setTouchListener(new TouchableMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                mapTouched = true;
                onMapTouched();
                unsettleMap();
            }

            @Override
            public void onRelease() {
                mapTouched = false;
                onMapReleased();
                if (cameraIdle)
                    settleMap();
            }
        });
    }

    private void unsettleMap() {
        if (mapSettled) {
            mapSettled = false;
            activity.runOnUiThread(this::onMapUnsettled);
        }
    }

    private void settleMap() {
        if (!mapSettled) {
            mapSettled = true;
            activity.runOnUiThread(this::onMapSettled);
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
