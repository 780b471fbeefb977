package com.mivalio.models.userdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A template: the list of custom fields of a task, an order or the account.
 */
public class UserOptions implements Serializable {

    private List<Item> items;

    public List<Item> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
