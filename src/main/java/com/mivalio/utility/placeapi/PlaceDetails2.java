/*
 * Wraps the one Result2 of a location details look-up.
 */
package com.mivalio.utility.placeapi;

public class PlaceDetails2 {

    private Result2 results;

    public Result2 getResults() {
        return results;
    }

    public void setResults(Result2 results) {
        this.results = results;
    }
}
