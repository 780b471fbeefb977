/*
 * Gson model of one directions route, holding only its list of legs.
 */
package com.mivalio.models.googledirections;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Route {

    @Expose
    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
