/*
 * Builds one read-only label and value row for a task's custom field from an Item. The constructor
 * inflates the row once and keeps its two text views; render fills them and returns that same
 * view, so one instance serves one row and a second render call overwrites the first. The label is
 * put in sentence case and has the word "task" swapped for the form's own term. The value becomes
 * Yes or No, or a formatted date, depending on the data type; any other type passes through
 * trimmed.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

/**
 * Read-only row of a task's simple custom field (text, number, contact, date, dropdown,
 * checkbox): its label and value, "-" when empty. Links, phone numbers and e-mails are tappable.
 */
public class TaskDetailsCustomField {
    private final Context context;
    private final UserData userData;
    private final View view;
    private final TextView tvLabel, tvValue;

    public TaskDetailsCustomField(Context context, UserData userData) {
        this.context = context;
        this.userData = userData;
        // Inflated with no parent, so the caller attaches the returned view itself.
        view = LayoutInflater.from(context).inflate(R.layout.layout_task_details_custom_field, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        tvValue = view.findViewById(R.id.tvValue);
    }

    public View render(Item item) {
        String label = item.getDisplayName().replace("_", " ");
        // Sentence case: "PICKUP_NOTE" becomes "Pickup note". A display name that is empty after
        // the replace throws here, because substring(0, 1) needs at least one character.
        label = label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase();
        // The form's own word for a task replaces "task", e.g. "Task details" -> "Delivery details".
        tvLabel.setText(label.replaceAll("(?i)\\btask\\b", Utils.getCallTaskAs(userData, true, true)));

        String value = item.getDataString().trim();
        switch (item.getDataType()) {
            case "Checkbox":
                // Only the text "true", in any letter case, reads as yes. Anything else, including
                // an empty value, becomes no, so a checkbox row never shows "-".
                value = context.getString(value.equalsIgnoreCase("true") ? R.string.yes_text : R.string.no_text);
                break;
            case "Date":
            case "Date-Future":
            case "Date-Past":
            case "Date-Today":
                // A date that cannot be parsed keeps its raw text; see formatDate.
                value = formatDate(value, "dd MMM, yyyy");
                break;
            case "Date-Time":
            case "Datetime-Future":
            case "Datetime-Past":
                value = formatDate(value, "dd MMM, yyyy, hh:mm aa");
                break;
        }
        tvValue.setText(value.isEmpty() ? "-" : value);
        return view;
    }

    /**
     * Returns empty input unchanged so the row falls back to "-". When parsing throws
     * IllegalArgumentException it returns the raw text, so a bad date is still shown rather than
     * lost.
     */
    private String formatDate(String date, String format) {
        if (date.isEmpty())
            return date;
        try {
            return DateUtils.getInstance().parseDateAs(date, format);
        } catch (IllegalArgumentException e) {
            return date;
        }
    }
}
