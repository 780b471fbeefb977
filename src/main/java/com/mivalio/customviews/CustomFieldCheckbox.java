/*
 * Renders a custom field as either a tickable checkbox or a dropdown spinner, depending on the
 * Item's data type, and writes the user's choice back into the Item. The constructor expects a
 * CheckOutActivity context, inflates the layout and makes the parent row clickable. render binds
 * the Item, registers this object as its listener and builds the "Checkbox" or "Dropdown" display.
 * A click on the row either flips the checkbox, storing "true" or "false" in both data and fleet
 * data, or opens the spinner, whose selection callback stores the chosen value. setError shows a
 * message in red and scrolls to the field; the next click clears it.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.List;

public class CustomFieldCheckbox implements AdapterView.OnItemSelectedListener, View.OnClickListener, Item.Listener {

    private View                         view;
    private TextView                     tvLabel, tvPlaceHolder, tvCheckbox;
    private Spinner                      spnCustomFieldValues;
    private ImageView                    vCustomFieldIcon;
    private View                         vwBottom;
    private final CheckOutActivity       activity;
    private Item item;
    private final String                 TAG = CustomFieldCheckbox.class.getSimpleName();
    /**
     * Index of the dropdown entry that matches the item's current data; it stays 0 when nothing
     * matches.
     */
    private int                          lastPosition = 0;
    private Context context;
    private RelativeLayout rlParent;


    public CustomFieldCheckbox(Context context) {
        this.context = context;
        activity = (CheckOutActivity) context;
        // A null context casts to null, so the constructor returns before inflating and every view
        // field stays unset.
        if (activity == null) {
            return;
        }
        // Inflated with no parent; the caller attaches the view returned by render.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_custom_field_checkbox, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldIcon);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        tvCheckbox = view.findViewById(R.id.tvCheckbox);
        vwBottom = view.findViewById(R.id.vwBottom);
        rlParent = view.findViewById(R.id.rlParent);
        Utils.setOnClickListener(this, rlParent);}

    public View render(Item item) {
        this.item = item;
        item.setListener(this);

        switch (item.getDataType()) {
            case "Checkbox":
                // Any data other than "true" in any letter case counts as unticked.
                boolean isTicked = this.item.getData().toString().equalsIgnoreCase("true");
                // The tag records which drawable is showing, so onClick can read the tick state
                // from the icon itself.
                vCustomFieldIcon.setTag(isTicked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                vCustomFieldIcon.setBackgroundResource(isTicked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(context, isTicked ?R.color.primary_text_color:R.color.colorHint));
                // Underscores become spaces, the first letter is upper-cased and the rest
                // lower-cased, so "delivery_NOTE" shows as "Delivery note".
                tvPlaceHolder.setText(String.format("%s%s",(this.item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase()),(this.item.getDisplayName().replace("_", " ").substring(1).toLowerCase())));
                tvPlaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
                // The checkbox shows its name in the placeholder, so the separate label is hidden.
                tvLabel.setVisibility(View.GONE);
                break;
            case "Dropdown":
                vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_dropdown_closed);
                List<Dropdown> dropDownList = this.item.getDropdown();
                if (dropDownList != null) {
                    int len = dropDownList.size();
                    String[] dropDownArray = new String[len];
                    for (int i = 0; i < len; i++) {
                        dropDownArray[i] = dropDownList.get(i).getValue();
                        // Matching trims both sides and ignores case, and a later match overrides
                        // an earlier one: data " Express " matching "express" at index 2 gives
                        // lastPosition 2.
                        if (this.item.getData().toString().trim().equalsIgnoreCase(dropDownArray[i].trim())) {
                            lastPosition = i;
                        }
                    }
                    ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<>(activity, R.layout.layout_custom_field_drop_down_list_item, dropDownArray);
                    spnCustomFieldValues.setAdapter(dropDownAdapter);
                    spnCustomFieldValues.setOnItemSelectedListener(this);
                    Log.i("DropDown", "==" + this.item.getData().toString());
                    // The spinner also reports this starting selection through onItemSelected,
                    // which stores the value back into the item.
                    spnCustomFieldValues.setSelection(lastPosition);
                }
                tvLabel.setText(this.item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + this.item.getDisplayName().replace("_", " ").substring(1).toLowerCase());
                break;
        }
        if (this.item.isReadOnly()) {
            // A disabled row does not pass taps to onClick, so a read-only field cannot be toggled
            // or opened.
            rlParent.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the Dropdown list directly, because render built the adapter array in
        // the same order.
        item.setData(item.getDropdown().get(position).getValue());
        item.setFleetData(item.getDropdown().get(position).getValue());
        tvPlaceHolder.setText(item.getData().toString().isEmpty() ? "" : item.getData().toString());
        // Label check ignores case; a chosen value such as "Pooling ride" sets ride type 1 on the
        // activity, any value without "Pooling" or "pooling" sets 0.
        if (item.getLabel().equalsIgnoreCase("Delivery_type")) {
            // 1 for pooled rides, 0 otherwise
            activity.setRideType(item.getData().toString().contains("Pooling") || item.getData().toString().contains("pooling") ? 1 : 0);
        }
    }

    public void setError(String message, NestedScrollView nestedScrollView) {
        // The error stays until the next click on the row, which hides the text and resets the
        // bottom line color.
        tvCheckbox.setText(message);
        tvCheckbox.setVisibility(View.VISIBLE);
        vwBottom.setBackgroundResource(R.color.colorRed);
        Utils.scrollToView(nestedScrollView, rlParent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // The flag is set on every click, before the view id is checked.
        UIManager.isPickup = true;
        if (v.getId() == R.id.rlParent) {
            tvCheckbox.setVisibility(View.GONE);
            vwBottom.setBackgroundResource(R.color.seperator_color);
            switch (item.getDataType()) {
                case "Checkbox":
                    // Ticked becomes unticked and stores "false"; unticked becomes ticked and
                    // stores "true", in both data and fleet data.
                    if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                        vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                        vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                        tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.colorHint));
                        item.setData("false");
                        item.setFleetData("false");
                    } else {
                        vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                        vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                        tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color));
                        item.setData("true");
                        item.setFleetData("true");
                    }
                    break;
                case "Dropdown":
                    // Opens the spinner popup; the choice comes back through onItemSelected.
                    spnCustomFieldValues.performClick();
                    break;
            }
        }
    }

    @Override
    public Object getView() {
        // Returns this wrapper object, not the inflated Android view.
        return this;
    }
}
