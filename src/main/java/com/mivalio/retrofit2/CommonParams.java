package com.mivalio.retrofit2;

import java.util.HashMap;

/**
 * Form fields of a request, every value sent as text.
 */
public class CommonParams {

    private final HashMap<String, String> map;

    private CommonParams(Builder builder) {
        map = builder.map;
    }

    /** Typed by the caller: a field map for Retrofit, or a map of objects to edit further. */
    @SuppressWarnings("unchecked")
    public <V> HashMap<String, V> getMap() {
        return (HashMap<String, V>) (HashMap<String, ?>) map;
    }

    public static class Builder {
        private final HashMap<String, String> map = new HashMap<>();

        /** Stores String.valueOf(value); a JSONObject goes as its JSON text. */
        public Builder add(String key, Object value) {
            map.put(key, String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
