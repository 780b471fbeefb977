/*
 * Shows a table custom field as a label, a row count and an Edit or View action. A tap opens
 * SubTaskActivity with the item. getTableData reads the table as JSON, and both render and
 * updateData recount the rows from it. After SubTaskActivity returns, updateData copies the edited
 * item's data and fleet data into this item. Editing needs both a listener and an item that is not
 * read-only.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.activity.SubTaskActivity;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.subtask.TableData;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

/**
 * Table custom field: shows the label and the number of rows, and opens the rows in
 * SubTaskActivity (request 548), editable when the field belongs to a task being created.
 */
public class CustomFieldTableView implements Item.Listener, View.OnClickListener {
    private final Activity activity;
    private final CustomFieldListener customFieldListener;
    private final View view;
    private final TextView tvLabel, tvTableSummary, tvTableAction;
    private Item item;

    public CustomFieldTableView(Context context, CustomFieldListener customFieldListener) {
        this.activity = (Activity) context;
        this.customFieldListener = customFieldListener;
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_table, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        tvTableSummary = view.findViewById(R.id.tvTableSummary);
        tvTableAction = view.findViewById(R.id.tvTableAction);
        view.findViewById(R.id.rlTableField).setOnClickListener(this);
    }

    /** The table of a field: its fleet data, else its data, as JSON; null when there is none. */
    public static TableData getTableData(Item item) {
        Object data = item.getData();
        // Data that is already an object rather than a string is re-serialized with Gson, so a
        // parsed structure and a raw JSON string are read the same way below.
        String json = Utils.assign(item.getFleetData(), data == null || data instanceof String ? item.getDataString() : new Gson().toJson(data));
        try {
            // Empty JSON and any parse failure both give null, which showSummary treats as a table
            // with no rows.
            return json.isEmpty() ? null : new Gson().fromJson(json, TableData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        String label = item.getDisplayName().replace("_", " ");
        SpannableStringBuilder ssb = new SpannableStringBuilder(label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase());
        // The asterisk appears only when the user can edit, so a required field opened to view
        // gets none.
        if (item.getRequired() == 1 && isEditable()) {
            int start = ssb.length();
            ssb.append("*");
            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvLabel.setText(ssb);
        tvTableAction.setText(isEditable() ? R.string.edit_text : R.string.view_text);
        showSummary();
        return view;
    }

    private boolean isEditable() {
        return customFieldListener != null && !item.isReadOnly();
    }

    private void showSummary() {
        TableData tableData = getTableData(item);
        // A null table or null body counts as 0 rows; a body of three rows gives the plural string
        // for 3.
        int rows = tableData == null || tableData.getBody() == null ? 0 : tableData.getBody().size();
        tvTableSummary.setText(activity.getResources().getQuantityString(R.plurals.table_rows, rows, rows));
        // Without a head row there is nothing to show, so the action is hidden, and onClick then
        // refuses to open the table.
        tvTableAction.setVisibility(tableData == null || Utils.isEmpty(tableData.getHead()) ? View.GONE : View.VISIBLE);
    }

    /** Takes the rows edited in SubTaskActivity. */
    public void updateData(Item editedItem) {
        if (editedItem == null)
            return;
        item.setFleetData(editedItem.getFleetData());
        item.setData(editedItem.getData());
        showSummary();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps, and opens the table only when the action is visible, which
        // means a head exists.
        if (!Utils.preventMultipleClicks() || tvTableAction.getVisibility() != View.VISIBLE)
            return;
        if (customFieldListener != null)
            customFieldListener.setCustomFieldPosition(item);
        Intent intent = new Intent(activity, SubTaskActivity.class);
        intent.putExtra(Item.class.getName(), item);
        // Tells SubTaskActivity whether the rows may be edited, using the same rule as the label
        // and the action text.
        intent.putExtra("is_edit_task", isEditable());
        activity.startActivityForResult(intent, 548);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public Object getView() {
        return this;
    }
}
