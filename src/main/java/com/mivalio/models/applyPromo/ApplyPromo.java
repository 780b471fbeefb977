/*
 * The answer to applying a promo code, with the promo details in data in the shape VendorPromos
 * defines.
 */
package com.mivalio.models.applyPromo;

import com.mivalio.models.userdata.VendorPromos;

public class ApplyPromo {

    private VendorPromos data;

    public VendorPromos getData() {
        return data;
    }

    public void setData(VendorPromos data) {
        this.data = data;
    }
}
