package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.Item;

import java.util.ArrayList;

/**
 * Response data shared by small calls: a template's fields, or the link of an exported task PDF.
 */
public class UniversalPojo {

    private ArrayList<Item> items;
    @SerializedName("pdf_task")
    @Expose
    private String pdfTask;

    public ArrayList<Item> getItems() {
        return items;
    }

    public String getPdfTask() {
        return pdfTask;
    }
}
