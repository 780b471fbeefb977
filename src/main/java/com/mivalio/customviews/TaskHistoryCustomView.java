/*
 * Inflates one history row and fills it from a TaskHistory entry: the description as given and the
 * creation time reformatted for display. Each instance owns one view, so calling render again on
 * the same instance refills that view.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.utility.DateUtils;

/**
 * One entry of a task's history: what happened and when.
 */
public class TaskHistoryCustomView {
    private final View view;
    private final TextView tvDescription, tvDateTime;

    public TaskHistoryCustomView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.layout_task_history, null);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvDateTime = view.findViewById(R.id.tvDateTime);
    }

    public View render(TaskHistory taskHistory) {
        tvDescription.setText(taskHistory.getDescription());
        String dateTime;
        try {
            // When parsing throws IllegalArgumentException, the raw creation text is shown
            // instead.
            dateTime = DateUtils.getInstance().parseDateAs(taskHistory.getCreationDatetime(), "dd MMM, yyyy, hh:mm aa");
        } catch (IllegalArgumentException e) {
            dateTime = taskHistory.getCreationDatetime();
        }
        tvDateTime.setText(dateTime);
        // The time line is hidden only when neither branch produced any text, that is, when
        // dateTime is null.
        tvDateTime.setVisibility(dateTime == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
