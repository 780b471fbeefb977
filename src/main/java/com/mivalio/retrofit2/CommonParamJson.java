/*
 * A builder fills a map that the built object then hands out directly, with each value keeping its
 * own type rather than being turned into text.
 */
package com.mivalio.retrofit2;

import java.util.HashMap;

/**
 * Parameters kept with their own types, for query maps and JSON bodies.
 */
public class CommonParamJson {

    private final HashMap<String, Object> map;

    private CommonParamJson(Builder builder) {
        // Takes the builder's map itself, so adding to the builder after build also changes this
        // object.
        map = builder.map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {
        private final HashMap<String, Object> map = new HashMap<>();

        public Builder add(String key, Object value) {
            // A repeated key replaces the earlier value.
            map.put(key, value);
            return this;
        }

        public CommonParamJson build() {
            return new CommonParamJson(this);
        }
    }
}
