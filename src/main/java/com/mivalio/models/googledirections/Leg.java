/*
 * One leg of a directions route, holding its distance, its duration and its duration in traffic.
 * Each is a Metric whose value holds the number.
 */
package com.mivalio.models.googledirections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Distance values are in metres, durations in seconds.
 */
public class Leg {

    @Expose
    private Metric distance;
    @Expose
    private Metric duration;
    /**
     * Null when the response carries no duration_in_traffic, so check it before reading its value.
     */
    @SerializedName("duration_in_traffic")
    @Expose
    private Metric durationInTraffic;

    public Metric getDistance() {
        return distance;
    }

    public Metric getDuration() {
        return duration;
    }

    public Metric getDurationInTraffic() {
        return durationInTraffic;
    }

    public static class Metric {

        /**
         * A long, so any count of metres or seconds the answer sends fits; the value is 0 when the
         * response leaves it out.
         */
        @Expose
        private long value;

        public long getValue() {
            return value;
        }
    }
}
