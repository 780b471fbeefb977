package com.mivalio.appdata;

/**
 * Status codes carried in the "status" field of the backend's answers.
 */
public interface Codes {

    enum StatusCode {
        SESSION_EXPIRED(101),
        ACTION_COMPLETE(200),
        SHOW_ERROR_MESSAGE(201),
        STRIPE_ERROR(402),
        NO_CONNECTION(900);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
