/*
 * Edits the table field of a pickup task end to end. From the offerings screen it opens checkout,
 * picks Express delivery, expands the first pickup task and opens its table in SubTaskActivity.
 * One row gets an address from the map picker and another is typed in; after saving, the table is
 * opened again to see both values kept. Each screen's result goes back to its caller through
 * returnResult before the caller's views are read.
 */
package com.mivalio.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubTaskTableTest extends OrderingTestBase {

    @Test
    public void tableRowsAreEditedAndHandedBackToTheTask() throws Exception {
        MultipleWorkflowActivity offerings = offerings();
        tap(offerings.findViewById(R.id.viewPager), "Send a Package");
        CheckOutActivity checkout = checkout();
        tap(checkout.findViewById(R.id.llDeliveryType));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llChooserOptions), "Express");
        // The chosen type appears only after the main looper runs, so the test waits up to 10
        // seconds for its label.
        host.waitFor(() -> "Express".contentEquals(((TextView) checkout.findViewById(R.id.tvDeliveryTypeValue)).getText()), 10000);
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        // Expanding the task header shows the table summary with its row count.
        assertEquals("2 rows", ((TextView) pickup.findViewById(R.id.tvTableSummary)).getText().toString());
        tap(pickup.findViewById(R.id.rlTableField));
        SubTaskActivity table = await(SubTaskActivity.class);
        ViewGroup rows = table.findViewById(R.id.llSubTasks);

        // Tapping the row at index 10 opens the map address picker.
        tap(rows.getChildAt(10).findViewById(R.id.rlTableFieldParent));
        GetAddress pin = pin();
        // onMapReady is called by hand so the picker has a map before the search runs.
        pin.onMapReady(new MapStandIn().map);
        searchLekki(pin);
        tap(pin.findViewById(R.id.btNext));
        returnResult(table, pin);
        // The rows are looked up again after the result returns, so the check reads the list as it
        // stands now.
        rows = table.findViewById(R.id.llSubTasks);
        assertEquals("Admiralty Way, Lekki Phase 1, Lagos", ((TextView) rows.getChildAt(10).findViewById(R.id.tvTableValue)).getText().toString());

        ((TextView) rows.getChildAt(7).findViewById(R.id.tvTableValue)).setText("Lamp");
        tap(table.findViewById(R.id.tvSave));
        returnResult(checkout, table);
        // Reopening the table shows what the task kept, so both edits must survive the round trip
        // through checkout.
        tap(pickup.findViewById(R.id.rlTableField));
        SubTaskActivity again = await(SubTaskActivity.class);
        String rowsShown = shown(again);
        assertTrue(rowsShown, rowsShown.contains("Row 2 | Item * | Lamp"));
        assertTrue(rowsShown, rowsShown.contains("Admiralty Way, Lekki Phase 1, Lagos"));
    }
}
