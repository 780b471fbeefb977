package com.mivalio.models.subtask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A table column: its label and value type (e.g. "text", "number", "phone", "location", "status").
 */
public class Head {

    @Expose
    private String label;
    @Expose
    private String type;
    @SerializedName("is_mandatory")
    @Expose
    private boolean mandatory;

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
