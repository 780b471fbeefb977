/*
 * Wrapper for a list of TaskData; it is null until Gson fills it or setData is called.
 */
package com.mivalio.models.taskdetails;

import java.util.ArrayList;

public class TaskDetails {

    private ArrayList<TaskData> data;

    public ArrayList<TaskData> getData() {
        return data;
    }

    public void setData(ArrayList<TaskData> data) {
        this.data = data;
    }
}
