/*
 * Gson fills this shared envelope from a response, and toResponseModel turns the untyped data into
 * the model class the caller asks for.
 */
package com.mivalio.models;

import com.google.gson.Gson;

/**
 * The common response body. data is left untyped; toResponseModel converts it.
 */
public class BaseModel {

    private int status;
    private String message;
    public Object data;
    private Object geo;
    private Object original;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getGeo() {
        return geo;
    }

    public Object getOriginal() {
        return original;
    }

    public <T> T toResponseModel(Class<T> classOfT) {
        // Gson reads an untyped field as maps and lists, so data is written back to JSON and
        // parsed again as classOfT; a null data gives null.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), classOfT);
    }
}
