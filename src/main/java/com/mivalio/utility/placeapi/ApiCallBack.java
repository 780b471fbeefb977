package com.mivalio.utility.placeapi;

/**
 * Result of a map look-up: the data, or a message saying why there is none.
 */
public interface ApiCallBack<T> {

    void onDataObtained(T data);

    void onFailure(String errorMessage);
}
