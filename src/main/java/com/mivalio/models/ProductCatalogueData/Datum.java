/*
 * A catalogue product that Gson reads with its price, form, category, duration, option sets and
 * place. The app changes the selected quantity in place as the user picks amounts, and reads the
 * rest as sent.
 */
package com.mivalio.models.ProductCatalogueData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.UserOptions;

/**
 * A catalogue product as selected into the cart. duration is in seconds per unit.
 */
public class Datum {

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private double price;
    /**
     * Boxed, so a product with no form_id keeps null, which stays distinct from a form numbered 0;
     * parentCategoryId below works the same way.
     */
    @SerializedName("form_id")
    @Expose
    private Integer formId;
    @SerializedName("parent_category_id")
    @Expose
    private Integer parentCategoryId;
    @Expose
    private String tag;
    /**
     * Read as a number of seconds per unit, and 0 when the response leaves duration out.
     */
    @Expose
    private long duration;
    /**
     * The only field with a setter; its value from the response is overwritten when the user
     * changes the amount.
     */
    @SerializedName("selected_quantity")
    @Expose
    private int selectedQuantity;
    @SerializedName("is_recurring")
    @Expose
    private boolean recurring;
    @SerializedName("user_options")
    @Expose
    private UserOptions userOptions;
    @SerializedName("delivery_options")
    @Expose
    private UserOptions deliveryOptions;
    @Expose
    private String address;
    /**
     * Boxed, so a product with no place has null coordinates rather than 0 and 0, which is a real
     * point on the map.
     */
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public Integer getFormId() {
        return formId;
    }

    public Integer getParentCategoryId() {
        return parentCategoryId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * True only for a positive value; a duration of 0, whether missing or sent as 0, counts as
     * none.
     */
    public boolean hasDuration() {
        return duration > 0;
    }

    public long getDuration() {
        return duration;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public UserOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    /** Where the product is picked up or served, when it has a place; null otherwise. */
    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
