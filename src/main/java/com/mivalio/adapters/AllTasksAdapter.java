/*
 * Flattens a list of orders, each a list of tasks, into one sequence of rows. getItemCount sums
 * the task counts, and getIndex maps a row back to its order and task. Each row shows the order
 * number only on the order's first task, plus the job id, type, a status badge coloured per
 * status, the address and a formatted time. A tap starts TaskDetailsActivity for result 520 with
 * the user data and job id.
 */
package com.mivalio.adapters;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * The order list: one row per task, orders in the given order, the order number over its first
 * task. A row opens the task's details (request 520).
 */
public class AllTasksAdapter extends RecyclerView.Adapter<AllTasksAdapter.ViewHolder> {
    private final AllTasksActivity activity;
    private final ArrayList<ArrayList<Data>> dataList;
    private final UserData userData;

    public AllTasksAdapter(AllTasksActivity activity, ArrayList<ArrayList<Data>> dataList, UserData userData) {
        this.activity = activity;
        // Held by reference and re-read on every call, so order sizes changed by the caller need a
        // notify call before the next layout.
        this.dataList = dataList;
        this.userData = userData;
    }

    /** {order index, task index} of a row. */
    private int[] getIndex(int position) {
        // Subtracts each order's size until the position falls inside one. With sizes [2, 3],
        // position 3 gives 3 - 2 = 1 in order 1, so the result is {1, 1}. Empty orders are
        // skipped: with sizes [0, 2], position 0 gives {1, 0}. Positions must be below
        // getItemCount, or the loop runs past the last order.
        int order = 0;
        while (position >= dataList.get(order).size()) {
            position -= dataList.get(order).size();
            order++;
        }
        return new int[]{order, position};
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_tasks, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        int[] index = getIndex(position);
        final Data task = dataList.get(index[0]).get(index[1]);
        // Text is set even when hidden, so a recycled row never keeps another order's number.
        holder.tvOrderId.setVisibility(index[1] == 0 && !Utils.isEmpty(task.getOrderId()) ? View.VISIBLE : View.GONE);
        holder.tvOrderId.setText(activity.getString(R.string.order_number, task.getOrderId()));
        holder.tvJobId.setText(activity.getString(R.string.hash_sign) + task.getJobId());

        // Only PICK_UP and DELIVERY get their own labels; any other result, including an unknown
        // value, shows the appointment text.
        Constants.TaskType taskType = Constants.TaskType.getTaskByValue(task.getJobType());
        holder.tvTaskType.setText(taskType == Constants.TaskType.PICK_UP ? R.string.pickup_text
                : taskType == Constants.TaskType.DELIVERY ? R.string.delivery_text : R.string.appointment_text);

        Constants.TaskStatus status = Constants.TaskStatus.getTaskStatusByValue(task.getJobStatus());
        // An unrecognised status hides the badge. Otherwise a new drawable gives it 3dp rounded
        // corners in the status colour.
        holder.tvTaskStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);
        if (status != null) {
            holder.tvTaskStatus.setText(status.passiveResourceId);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(Utils.convertDpToPixels(activity, 3));
            background.setColor(ContextCompat.getColor(activity, status.colorResourceId));
            holder.tvTaskStatus.setBackground(background);
        }
        holder.tvAddress.setText(Utils.assign(task.getJobAddress(), "-"));
        // Pick-up tasks show the pickup time; every other type shows the delivery time.
        String dateTime = taskType == Constants.TaskType.PICK_UP ? task.getJobPickupDatetime() : task.getJobDeliveryDatetime();
        // If parsing throws IllegalArgumentException, the raw string is displayed unchanged.
        try {
            dateTime = DateUtils.getInstance().parseDateAs(dateTime, "dd MMM, yyyy, hh:mm aa");
        } catch (IllegalArgumentException ignored) {
        }
        holder.tvDateTime.setText(Utils.assign(dateTime));

        holder.itemView.setOnClickListener(v -> {
            if (!Utils.preventMultipleClicks())
                return;
            Bundle bundle = new Bundle();
            // TaskDetailsActivity receives the user data under UserData's class name and the job
            // id, and is opened with both details and tracking.
            bundle.putSerializable(UserData.class.getName(), userData);
            bundle.putInt("job_id", task.getJobId());
            bundle.putBoolean("is_only_tracking", false);
            bundle.putBoolean("both_detail_tracking", true);
            Transition.transitForResult(activity, TaskDetailsActivity.class, 520, bundle);
        });
    }

    @Override
    public int getItemCount() {
        // Recomputed on every call by walking all orders, so it always matches the list as it
        // stands.
        int count = 0;
        for (ArrayList<Data> order : dataList)
            count += order.size();
        return count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvOrderId, tvJobId, tvTaskType, tvTaskStatus, tvAddress, tvDateTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvJobId = itemView.findViewById(R.id.tvJobId);
            tvTaskType = itemView.findViewById(R.id.tvTaskType);
            tvTaskStatus = itemView.findViewById(R.id.tvTaskStatus);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
        }
    }
}
