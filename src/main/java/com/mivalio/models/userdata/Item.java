/*
 * Holds one field's JSON-mapped settings and entered data, plus two pieces of screen state that
 * neither Gson nor Java serialization keeps: the profile read-only flag and the listener that
 * supplies the field's view. Whether the field is shown or editable is worked out from appSide and
 * that flag, not stored. The copy constructor carries every field except the listener, so a copy
 * has no view until setListener is called on it.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One template (custom) field. app_side "2" hides the field; "0" makes it read-only.
 */
public class Item implements Serializable {

    private String label;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("data_type")
    @Expose
    private String dataType;
    @SerializedName("app_side")
    @Expose
    private String appSide;
    private int required;
    private int value;
    @SerializedName("template_id")
    @Expose
    private String templateId;
    /**
     * Typed as Object, so input and data hold whatever the deserializer or a setter put there;
     * getDataString shows data through toString.
     */
    private Object input;
    private Object data;
    @SerializedName("fleet_data")
    @Expose
    private String fleetData;
    private Integer attribute;
    private List<Dropdown> dropdown;
    @SerializedName("child_items")
    @Expose
    private List<ChildItem> childItemList;
    /**
     * Both flags are transient, so after a Gson or Java serialization round trip this reads false
     * and the listener is null.
     */
    private transient boolean readableFromProfile;
    private transient Listener listener;

    public Item() {
    }

    /**
     * Shallow copy: the lists and the input and data objects are shared with item, so a change
     * made through one object is seen by the other, and the listener is not carried over.
     */
    public Item(Item item) {
        label = item.label;
        displayName = item.displayName;
        dataType = item.dataType;
        appSide = item.appSide;
        required = item.required;
        value = item.value;
        templateId = item.templateId;
        input = item.input;
        data = item.data;
        fleetData = item.fleetData;
        attribute = item.attribute;
        dropdown = item.dropdown;
        childItemList = item.childItemList;
        readableFromProfile = item.readableFromProfile;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getAppSide() {
        return appSide;
    }

    public void setAppSide(String appSide) {
        this.appSide = appSide;
    }

    public int getRequired() {
        return required;
    }

    public int getValue() {
        return value;
    }

    public String getTemplateId() {
        return templateId;
    }

    public Object getInput() {
        return input;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public Object getData() {
        return data;
    }

    /**
     * Null data gives an empty string, so callers can show or compare the result without a null
     * check.
     */
    public String getDataString() {
        return data == null ? "" : data.toString();
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getFleetData() {
        return fleetData;
    }

    public String getFleetDataString() {
        return fleetData == null ? "" : fleetData;
    }

    public void setFleetData(String fleetData) {
        this.fleetData = fleetData;
    }

    public Integer getAttribute() {
        return attribute;
    }

    public List<Dropdown> getDropdown() {
        return dropdown;
    }

    public List<ChildItem> getChildItemList() {
        return childItemList;
    }

    /**
     * Only appSide "2" hides the field; null or any other value, "0" included, leaves it shown.
     */
    public boolean isShow() {
        return !"2".equals(appSide);
    }

    /**
     * The profile flag wins over appSide: for example, appSide "1" with the flag set is read-only,
     * and "0" is read-only either way.
     */
    public boolean isReadOnly() {
        return readableFromProfile || "0".equals(appSide);
    }

    public void setReadableFromProfile(boolean readableFromProfile) {
        this.readableFromProfile = readableFromProfile;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The custom view that renders this field, or null before it is rendered.
     */
    public Object getView() {
        return listener == null ? null : listener.getView();
    }

    /**
     * Lets the model reach its rendered view without naming a view type, which is why getView
     * returns Object.
     */
    public interface Listener {
        Object getView();
    }
}
