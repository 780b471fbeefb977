/*
 * Mutable holder for one card's address and coordinates, contact details, pickup and delivery
 * times, flags, capacity, toll, reference images and custom field items, filled and read through
 * plain getters and setters. Unlike the other models beside it, it does not implement
 * Serializable. The transient listener is the model's only link to its rendered card, and getView
 * returns null until a listener is set.
 */
package com.mivalio.models.userdata;

import java.util.ArrayList;

/**
 * One pickup, delivery or appointment card of the task being created. Times are in milliseconds.
 * layoutType: 1 and 2 appointment, 3 pickup, 4 delivery.
 */
public class JobDetails {

    private String address;
    /**
     * Primitive doubles start at 0.0, so an unset location reads as 0,0 and cannot be told apart
     * from a real point there.
     */
    private double latitude;
    private double longitude;
    private String username;
    private String phoneNumber;
    private String email;
    /**
     * Both times are 0 until set.
     */
    private long pickupTime;
    private long deliveryTime;
    /**
     * 0 until set, which is none of the types 1 to 4 listed above.
     */
    private int layoutType;
    private boolean hideRemove;
    private boolean deliverNow;
    private String capacity;
    /**
     * Boxed, so null means no toll was set, which differs from a toll of 0.0.
     */
    private Double toll;
    /**
     * Reachable only through getRefImages, which returns this list itself and returns null while
     * nothing has assigned it.
     */
    private ArrayList<String> refImages;
    /**
     * setItems stores the caller's list object rather than a copy, so later changes to that list
     * show up here.
     */
    private ArrayList<Item> items;
    /**
     * transient keeps the view link out of Gson output.
     */
    private transient Listener listener;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(long pickupTime) {
        this.pickupTime = pickupTime;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public boolean isHideRemove() {
        return hideRemove;
    }

    public void setHideRemove(boolean hideRemove) {
        this.hideRemove = hideRemove;
    }

    public boolean isDeliverNow() {
        return deliverNow;
    }

    public void setDeliverNow(boolean deliverNow) {
        this.deliverNow = deliverNow;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public Double getToll() {
        return toll;
    }

    public void setToll(Double toll) {
        this.toll = toll;
    }

    public ArrayList<String> getRefImages() {
        return refImages;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The card view that shows this task, or null before it is rendered.
     */
    public Object getView() {
        return listener == null ? null : listener.getView();
    }

    public interface Listener {
        Object getView();
    }
}
