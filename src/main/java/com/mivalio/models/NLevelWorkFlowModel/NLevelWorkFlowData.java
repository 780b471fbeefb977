package com.mivalio.models.NLevelWorkFlowModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app catalogue: one list of categories per level, level 0 first.
 */
public class NLevelWorkFlowData implements Serializable {

    private ArrayList<ArrayList<Datum>> data;

    public ArrayList<ArrayList<Datum>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<Datum>> data) {
        this.data = data;
    }
}
