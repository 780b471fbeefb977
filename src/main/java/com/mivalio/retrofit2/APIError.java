package com.mivalio.retrofit2;

/**
 * A failed call: the answer's status (or 900 when no answer came), its message, and its data as
 * JSON text (null when it had none).
 */
public class APIError {

    private final int statusCode;
    private final String message;
    private final String data;

    public APIError(int statusCode, String message, String data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
