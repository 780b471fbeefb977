package com.mivalio.models;

/**
 * One entry of a Checklist field's data. check is kept as the text "true" or "false".
 */
public class CustomFieldCheckListItem {

    private String value;
    private String check;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getCheck() {
        return Boolean.parseBoolean(check);
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
