package com.mivalio.models.userdata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The fields a conditional field shows when its data equals value.
 */
public class ChildItem implements Serializable {

    private String value;
    private ArrayList<Item> items;

    public String getValue() {
        return value;
    }

    public ArrayList<Item> getItems() {
        return items;
    }
}
