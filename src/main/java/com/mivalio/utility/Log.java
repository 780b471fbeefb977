/*
 * Thin static wrappers over the platform logger: each call forwards only when BuildConfig.DEBUG is
 * true, and String.valueOf turns a null message into "null".
 */
package com.mivalio.utility;

import com.mivalio.BuildConfig;

/**
 * Wraps android.util.Log; messages are written only in debug builds.
 */
public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        if (BuildConfig.DEBUG) android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (BuildConfig.DEBUG) android.util.Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        if (BuildConfig.DEBUG) android.util.Log.v(tag, String.valueOf(message));
    }
}
