/*
 * Holds the list under data; it is null until Gson fills it or setData is called, so callers check
 * for null before iterating.
 */
package com.mivalio.models.superCategories;

import com.mivalio.models.userdata.Datum;

import java.util.ArrayList;

/**
 * The workflows (offerings) from get_super_categories.
 */
public class SuperCategoriesData {

    private ArrayList<Datum> data;

    public ArrayList<Datum> getData() {
        return data;
    }

    public void setData(ArrayList<Datum> data) {
        this.data = data;
    }
}
