package com.mivalio.models.subtask;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A table field's value: the columns in head, and in body one list of cells per row.
 */
public class TableData {

    @Expose
    private List<Head> head;
    @Expose
    private List<List<Body>> body;

    public List<Head> getHead() {
        return head;
    }

    public List<List<Body>> getBody() {
        return body;
    }
}
