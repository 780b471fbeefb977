/*
 * Gson model of a distance response that can arrive in either of two shapes, so callers read
 * whichever of data or routes the server filled and find the other null. Only data has a setter,
 * so it can also be built or replaced after parsing.
 */
package com.mivalio.models.jungleworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A distance answer: either data with one total, or routes whose elements each give one
 * origin-destination pair. Distances are in metres, durations in seconds.
 */
public class DistanceMatrix {

    @Expose
    private Data data;
    @Expose
    private List<Route> routes;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    /**
     * One total for the whole trip; both fields are primitives, so a key missing from the JSON
     * reads as 0.
     */
    public static class Data {

        @SerializedName("distance_in_meter")
        @Expose
        private double distanceInMeter;
        @SerializedName("time_in_second")
        @Expose
        private double timeInSecond;

        public double getDistanceInMeter() {
            return distanceInMeter;
        }

        public double getTimeInSecond() {
            return timeInSecond;
        }
    }

    /**
     * Holds the elements for one entry of routes; the list is null when the JSON omits it.
     */
    public static class Route {

        @Expose
        private List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    /**
     * One origin-destination pair; distance and duration read 0 when absent, so 0 cannot be told
     * apart from a missing value.
     */
    public static class Element {

        @Expose
        private double distance;
        @Expose
        private double duration;

        public double getDistance() {
            return distance;
        }

        public double getDuration() {
            return duration;
        }
    }
}
