package com.mivalio.models.subtask;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cell of a table row. val is as the JSON holds it: text, a number (a status code may come as
 * 1.0), or for a location an object (see Location). position is the row's index.
 */
public class Body {

    @Expose
    private Object val;
    @SerializedName("updated_value")
    @Expose
    private String updatedValue;
    @SerializedName("is_editable")
    @Expose
    private boolean editable;
    @Expose
    private int position;

    /**
     * The value as text, "" when there is none; a location object comes back as its JSON.
     */
    public String getVal(String type) {
        if (val == null)
            return "";
        if (val instanceof String)
            return (String) val;
        return "location".equalsIgnoreCase(type) ? new Gson().toJson(val) : String.valueOf(val);
    }

    public void setVal(Object val) {
        this.val = val;
    }

    public String getLoc() {
        return new Gson().fromJson(getVal("location"), Location.class).getAddress();
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    public boolean isEditable() {
        return editable;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
