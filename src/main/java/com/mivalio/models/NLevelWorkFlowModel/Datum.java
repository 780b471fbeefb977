/*
 * One category that Gson reads from the catalogue response; it is Serializable so that
 * NLevelWorkFlowData, which holds lists of these, can be serialized whole.
 */
package com.mivalio.models.NLevelWorkFlowModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One catalogue category; parentId is null at level 0.
 */
public class Datum implements Serializable {

    @Expose
    private int id;
    /**
     * An Integer rather than an int, so a missing or null parent_id stays null instead of turning
     * into 0.
     */
    @SerializedName("parent_id")
    @Expose
    private Integer parentId;
    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }
}
