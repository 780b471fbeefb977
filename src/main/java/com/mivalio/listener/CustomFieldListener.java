package com.mivalio.listener;

import com.mivalio.models.userdata.Item;

/**
 * Lets a custom field view tell its task which field is being edited, so results from pickers
 * and uploads go back to that field.
 */
public interface CustomFieldListener {
    void setCustomFieldPosition(Item item);

    void deleteCustomFieldDocument(int itemPosition);
}
