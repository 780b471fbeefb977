package com.mivalio.models.googledirections;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A directions answer: status "OK" and the routes, each with its legs.
 */
public class DirectionMatrix {

    @Expose
    private String status;
    @Expose
    private List<Route> routes;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
