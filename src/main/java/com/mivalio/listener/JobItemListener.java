package com.mivalio.listener;

import android.view.View;

/**
 * Events from a pickup or delivery task view to the screen that lists the tasks.
 */
public interface JobItemListener {
    void setTaskItemPosition(View item, boolean isPickup);

    void closeOtherItems(View selectedItem, boolean isPickup);

    void onTaskRemoved(View item, boolean isPickup);
}
