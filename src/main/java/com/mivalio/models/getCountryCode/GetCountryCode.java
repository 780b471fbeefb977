package com.mivalio.models.getCountryCode;

/**
 * The geo look-up answer: the codes in data, plus the answer's geo and original parts as given.
 */
public class GetCountryCode {

    private Data data;
    private Object geo;
    private Object original;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setGeo(Object geo) {
        this.geo = geo;
    }

    public void setOriginal(Object original) {
        this.original = original;
    }
}
