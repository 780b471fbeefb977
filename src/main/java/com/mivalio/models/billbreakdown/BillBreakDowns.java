/*
 * The bill breakdown response, with the amounts in data.
 */
package com.mivalio.models.billbreakdown;

public class BillBreakDowns {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
