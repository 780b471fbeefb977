/*
 * The custom directions response: data holds the routes, and each route holds its legs. Either
 * level is null when the response leaves it out.
 */
package com.mivalio.models.customdirectionmodel;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CustomDirection {

    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @Expose
        private List<Route> routes;

        public List<Route> getRoutes() {
            return routes;
        }
    }
}
