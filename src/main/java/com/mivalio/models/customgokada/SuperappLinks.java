package com.mivalio.models.customgokada;

import java.io.Serializable;

/**
 * The store link of the combined app that the launcher offers while enabled is true.
 */
public class SuperappLinks implements Serializable {

    private String android;
    private boolean enabled;

    public String getAndroid() {
        return android;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
