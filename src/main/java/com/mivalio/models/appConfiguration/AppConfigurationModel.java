/*
 * The fetch_app_configuration response, with the configuration itself in data.
 */
package com.mivalio.models.appConfiguration;

public class AppConfigurationModel {

    private Datum data;

    public Datum getData() {
        return data;
    }

    public void setData(Datum data) {
        this.data = data;
    }
}
