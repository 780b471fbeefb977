/*
 * Holds a route's encoded overview polyline, parsed by Gson, and turns it into Google Maps
 * PolylineOptions for drawing. getPolyLine decodes the points string through MapUtils, then
 * applies the app's primary colour and a width of 8 pixels.
 */
package com.mivalio.models.jungleworks;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.R;
import com.mivalio.mapfiles.MapUtils;

public class DirectionData {

    /**
     * A route between points; its path comes as an encoded polyline.
     */
    public static class Data {

        @SerializedName("overview_polyline")
        @Expose
        private OverviewPolyline overviewPolyline;

        /**
         * overviewPolyline must be set, or this throws NullPointerException; the context is only
         * used to resolve the colour resource.
         */
        public PolylineOptions getPolyLine(Context context) {
            return new PolylineOptions()
                    .addAll(MapUtils.decodeDirectionsPolyline(overviewPolyline.points))
                    .color(ContextCompat.getColor(context, R.color.colorPrimary))
                    .width(8f);
        }
    }

    public static class OverviewPolyline {

        @Expose
        private String points;
    }
}
