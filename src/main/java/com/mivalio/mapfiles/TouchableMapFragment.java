/*
 * Wraps the map view that SupportMapFragment builds in a FrameLayout, so each touch event sent to
 * the fragment's view passes through the wrapper before it reaches the map. The wrapper reports a
 * first finger going down as onTouch, and a lift or a cancelled gesture as onRelease, to the one
 * listener given through setTouchListener. It then passes the event on unchanged, so map gestures
 * keep working. MapStateListener sets that listener to follow whether a finger is on the map.
 */
package com.mivalio.mapfiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view reports when a finger goes down on the map and when it is lifted.
 */
public class TouchableMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }

    /**
     * Holds one listener; a later setTouchListener replaces it. While it is null, events reach the
     * map without being reported.
     */
    private OnTouchListener touchListener;

    public void setTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The map view becomes the wrapper's only child, and the wrapper is returned as the
        // fragment's view, so every touch reaches dispatchTouchEvent before the map.
        TouchableWrapper wrapper = new TouchableWrapper(requireContext());
        wrapper.addView(mapView);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {
        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (touchListener != null) {
                // The masked action drops the pointer index. A second finger's ACTION_POINTER_DOWN
                // or ACTION_POINTER_UP therefore fires neither callback; only the first finger
                // down, the last finger up, or a cancel does.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchListener.onTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchListener.onRelease();
                        break;
                }
            }
            // The event is always passed on, whatever the listener did; without this the map would
            // not pan or zoom.
            return super.dispatchTouchEvent(event);
        }
    }
}
