package com.mivalio.models.userdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The promos and coupons the user may apply. Both lists are live and never null.
 */
public class VendorPromos implements Serializable {

    private List<Promos> promos;
    private List<Promos> coupons;

    public List<Promos> getPromos() {
        if (promos == null)
            promos = new ArrayList<>();
        return promos;
    }

    public void setPromos(List<Promos> promos) {
        this.promos = promos;
    }

    public List<Promos> getCoupons() {
        if (coupons == null)
            coupons = new ArrayList<>();
        return coupons;
    }
}
