package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One event of a task's history, e.g. type "state_changed" or "image_added" (description holds
 * the image URL).
 */
public class TaskHistory implements Serializable {

    private String type;
    private String description;
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }
}
