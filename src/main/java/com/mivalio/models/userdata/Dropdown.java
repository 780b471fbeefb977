/*
 * An id and text pair held in an Item's dropdown list, with getters only.
 */
package com.mivalio.models.userdata;

import java.io.Serializable;

public class Dropdown implements Serializable {

    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
