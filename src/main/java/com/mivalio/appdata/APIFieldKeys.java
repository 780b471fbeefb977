package com.mivalio.appdata;

/**
 * Marker interface for screens that build API field maps.
 */
public interface APIFieldKeys {
}
