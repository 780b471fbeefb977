package com.mivalio.models.taskdetails;

import java.io.Serializable;

/**
 * A point of the path the agent drove for the task.
 */
public class FleetMovement implements Serializable {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
