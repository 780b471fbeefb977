package com.mivalio.appdata;

/**
 * Marker interfaces that screens and adapters implement for their intent-extra and meta-data keys.
 */
public interface Keys {

    interface Extras {
    }

    interface MetaDataKeys {
    }
}
