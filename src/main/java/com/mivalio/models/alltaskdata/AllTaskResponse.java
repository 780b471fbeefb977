package com.mivalio.models.alltaskdata;

import java.util.ArrayList;

/**
 * The orders from get_order_history, each a list of its tasks.
 */
public class AllTaskResponse {

    private ArrayList<ArrayList<Data>> data;

    public ArrayList<ArrayList<Data>> getData() {
        if (data == null)
            data = new ArrayList<>();
        return data;
    }

    public void setData(ArrayList<ArrayList<Data>> data) {
        this.data = data;
    }
}
