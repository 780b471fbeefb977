package com.mivalio.models.alltaskdata;

import com.mivalio.models.taskdetails.TaskData;

/**
 * A task in the order list. get_order_history answers the list and the details with the same
 * task objects.
 */
public class Data extends TaskData {
}
