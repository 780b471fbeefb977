/*
 * Shows a table custom field row by row, with a numbered title and one TableField per cell,
 * read-only unless "is_edit_task" is set. The table is parsed once from the passed Item into
 * tableData. Rendering, the location-picker result and Save all read and change that same object.
 * Save rejects an empty mandatory cell, writes the table back into the item as JSON and returns
 * the item. A picked location is stored in the returned row's location cell, and the rows are then
 * rebuilt.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.customviews.CustomFieldTableView;
import com.mivalio.customviews.TableField;
import com.mivalio.models.subtask.Body;
import com.mivalio.models.subtask.Head;
import com.mivalio.models.subtask.TableData;
import com.mivalio.models.userdata.Item;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a table custom field, one TableField per cell. When editing, Save hands the field
 * back (548) with the rows as its fleet data and data; a location cell is picked in GetAddress
 * (547), which returns the cell's row as "position".
 */
public class SubTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Returned to the caller as the result, with its data replaced by the edited table.
     */
    private Item item;
    /**
     * Can be null when the item holds no table; every reader checks for that.
     */
    private TableData tableData;
    private boolean isEditTask;
    private LinearLayout llSubTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task);
        mActivity = this;
        item = (Item) getIntent().getSerializableExtra(Item.class.getName());
        isEditTask = getIntent().getBooleanExtra("is_edit_task", false);
        tableData = CustomFieldTableView.getTableData(item);
        llSubTasks = findViewById(R.id.llSubTasks);
        TextView tvSave = findViewById(R.id.tvSave);
        // Save is shown only in edit mode, so a read-only view can only be left with back, which
        // returns no item.
        tvSave.setVisibility(isEditTask ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(item.getDisplayName().replace("_", " "));
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), tvSave);
        renderRows();
    }

    private void renderRows() {
        // Clearing first lets renderRows run again after a location pick without duplicating rows.
        llSubTasks.removeAllViews();
        // Both a body and a head are needed; without them the no-data text is shown instead.
        boolean hasRows = tableData != null && Utils.hasData(tableData.getBody()) && Utils.hasData(tableData.getHead());
        findViewById(com.gokada.userapp.R.id.tvNoData).setVisibility(hasRows ? View.GONE : View.VISIBLE);
        if (!hasRows)
            return;
        List<Head> heads = tableData.getHead();
        for (int row = 0; row < tableData.getBody().size(); row++) {
            TextView tvRow = (TextView) getLayoutInflater().inflate(R.layout.item_sub_task_row_title, llSubTasks, false);
            // Row titles count from one: body index 0 is shown as row 1.
            tvRow.setText(getString(R.string.row_number, row + 1));
            llSubTasks.addView(tvRow);
            List<Body> cells = tableData.getBody().get(row);
            // The column count is capped by both lists. Example: a row with 5 cells under 3 heads
            // shows 3 cells, and the extra cells are neither shown nor validated.
            for (int column = 0; column < cells.size() && column < heads.size(); column++) {
                // Each cell is stamped with its row index so that the location picker can send it
                // back as "position".
                cells.get(column).setPosition(row);
                llSubTasks.addView(new TableField(this).render(cells.get(column), heads.get(column), isEditTask));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSave) {
            save();
        } else if (v.getId() == com.gokada.userapp.R.id.ibBack) {
            onBackPressed();
        }
    }

    /** Every mandatory column needs a value in each row. */
    private void save() {
        // With no table, the item goes back unchanged.
        if (tableData != null && tableData.getBody() != null) {
            for (List<Body> cells : tableData.getBody()) {
                for (int column = 0; column < cells.size() && column < tableData.getHead().size(); column++) {
                    Head head = tableData.getHead().get(column);
                    // The value is read by the column's type and trimmed. The first empty
                    // mandatory cell stops the save with its label, underscores shown as spaces.
                    if (head.isMandatory() && cells.get(column).getVal(head.getType()).trim().isEmpty()) {
                        Utils.snackBar(this, head.getLabel().replace("_", " ") + getString(R.string.is_required));
                        return;
                    }
                }
            }
            // The same JSON is stored as both the fleet data and the data.
            String json = new Gson().toJson(tableData);
            item.setFleetData(json);
            item.setData(json);
        }
        Intent intent = new Intent();
        intent.putExtra(Item.class.getName(), item);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller gets RESULT_CANCELED and keeps its old item.
        Transition.exit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 547 || resultCode != RESULT_OK || data == null || tableData == null)
            return;
        LatLng latLng = data.getParcelableExtra("selected_latlng");
        // A missing position defaults to -1, which the range check below rejects, as it does any
        // row past the body.
        int row = data.getIntExtra("position", -1);
        if (latLng == null || row < 0 || row >= tableData.getBody().size())
            return;
        List<Body> cells = tableData.getBody().get(row);
        for (int column = 0; column < cells.size() && column < tableData.getHead().size(); column++) {
            // Only the first location column in the row is filled, even if the head lists more.
            if ("location".equalsIgnoreCase(tableData.getHead().get(column).getType())) {
                // A LinkedHashMap keeps address, latitude and longitude in that order when the
                // table is serialized.
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("address", data.getStringExtra("selected_address"));
                location.put("latitude", latLng.latitude);
                location.put("longitude", latLng.longitude);
                cells.get(column).setVal(location);
                break;
            }
        }
        renderRows();
    }
}
