package com.mivalio.models.userdata;

import java.io.Serializable;

/**
 * A payment method of a form: value is its bit code (8 cash, 2147483648 wallet, 4294967296
 * card), enabled is 1 when offered.
 */
public class PaymentMethod implements Serializable {

    private long value;
    private int enabled;

    public long getValue() {
        return value;
    }

    public int getEnabled() {
        return enabled;
    }
}
