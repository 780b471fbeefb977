/*
 * Builds one signup custom-field row for an Item whose data type is Checkbox or Dropdown, using
 * views the constructor inflates once. render registers this object as the item's listener and
 * builds the label, adding a red asterisk when the item is required. It then sets the starting
 * ticked state or spinner selection from the item's current data. Later taps on the row either
 * toggle the checkbox or open the spinner, and both paths write the new value into the item
 * through setData and setFleetData. render must run before any tap or selection, because those
 * handlers read the item it stores.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivalio.R;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.List;

public class SignupCustomFieldCheckbox implements Item.Listener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = SignupCustomFieldCheckbox.class.getSimpleName();
    private Activity activity;
    private View view;
    private TextView tvLabel;
    private TextView tvPlaceHolder;
    private ImageView vCustomFieldIcon;
    private Spinner spnCustomFieldValues;
    private Item item;
    /**
     * Index into the spinner's list, where 0 is the select-option prompt and dropdown option i
     * sits at i + 1. It only changes on a match, so a later render with no matching value keeps
     * the earlier index.
     */
    private int lastPosition = 0;

    public SignupCustomFieldCheckbox(Activity activity) {
        this.activity = activity;
        // Inflating with a null root means the layout's root parameters only take effect once the
        // caller adds the returned view to a parent.
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_custom_field_checkbox, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        view.findViewById(R.id.vwBottom).setVisibility(View.VISIBLE);
        tvPlaceHolder =  view.findViewById(R.id.tvPlaceHolder);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldIcon);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        // Taps anywhere on rlParent reach onClick, which then branches on the item's data type.
        Utils.setOnClickListener(this, view.findViewById(R.id.rlParent));
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        // Underscores become spaces, the first character is upper-cased and the rest lower-cased,
        // so "EMERGENCY_CONTACT" gives "Emergency contact". An empty display name makes substring
        // throw.
        String label = item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder spannableText = new SpannableStringBuilder();
        spannableText.append(label);
        // Only a value of exactly 1 counts as required. The exclusive span keeps the red colour on
        // the asterisk alone.
        if (item.getRequired() == 1) {
            int start = spannableText.length();
            spannableText.append("*");
            int end = spannableText.length();
            spannableText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The Checkbox case shows the plain label without the asterisk, and only the Dropdown case
        // puts spannableText into tvLabel. Any other data type leaves the views unchanged.
        switch (item.getDataType()) {
            case "Checkbox":

                // Only "true", in any letter case, starts ticked. Any other text starts unticked,
                // and getData must not be null.
                boolean defaultCheckBoxValue = item.getData().toString().equalsIgnoreCase("true");
                // The tag mirrors the background drawable id so that onClick can read the current
                // state back, which a background resource does not allow.
                vCustomFieldIcon.setTag(defaultCheckBoxValue ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                vCustomFieldIcon.setBackgroundResource(defaultCheckBoxValue ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, defaultCheckBoxValue ? R.color.primary_text_color : R.color.colorHint));
                tvPlaceHolder.setText(label);
                // getDimension returns pixels, so the unit is set to pixels here. The default
                // unit, sp, would scale the size a second time.
                tvPlaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.text_size_normal));
                tvLabel.setVisibility(View.GONE);
                break;

            case "Dropdown":
                vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_dropdown_closed);
                List<Dropdown> dropdownItemList = item.getDropdown();
                if (dropdownItemList != null) {
                    final int listSize = dropdownItemList.size();
                    // Slot 0 holds the prompt, so the array is one longer than the option list.
                    // For options "A" and "B" with data "b ", it becomes [prompt, "A", "B"] and
                    // lastPosition becomes 2, because both sides are trimmed and compared ignoring
                    // case. If several options match, the last one wins.
                    String[] listValue = new String[listSize + 1];
                    listValue[0] = activity.getString(R.string.select_option);
                    for (int i = 0; i < listSize; i++) {
                        listValue[i + 1] = dropdownItemList.get(i).getValue();
                        if (item.getData().toString().trim().equalsIgnoreCase(listValue[i + 1].trim())) {
                            lastPosition = i + 1;
                        }
                    }
                    ArrayAdapter<String> spinnerDropDownAdapter = new ArrayAdapter<String>(activity, R.layout.layout_custom_field_drop_down_list_item, listValue);
                    spnCustomFieldValues.setAdapter(spinnerDropDownAdapter);
                    spnCustomFieldValues.setOnItemSelectedListener(this);
                    Log.i("DropDown", "==" + item.getData().toString());
                    // When the spinner reports this selection to onItemSelected, the item's data
                    // is rewritten with the option's exact text.
                    spnCustomFieldValues.setSelection(lastPosition);
                }
                tvLabel.setText(spannableText);
                break;
        }
        // A disabled row no longer passes taps to onClick. The icon is hidden for dropdowns but
        // kept for checkboxes, so the ticked state stays visible.
        if (item.isReadOnly()) {
            view.findViewById(R.id.rlParent).setEnabled(false);
            if (!item.getDataType().equals("Checkbox"))
                vCustomFieldIcon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The shared UIManager.isPickup flag is set on every tap, before the view id is checked.
        UIManager.isPickup=true;
        switch (v.getId()) {
            case R.id.rlParent:
                switch (item.getDataType()) {
                    case "Dropdown":
                        spnCustomFieldValues.performClick();
                        break;

                    case "Checkbox":
                        // The tag exists only if render took the Checkbox branch, so this path
                        // depends on render having run for a Checkbox item.
                        if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.colorHint));
                            // Data and fleet data always get the same string, "true" or "false".
                            item.setData("false");
                            item.setFleetData("false");
                        } else {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.primary_text_color));
                            item.setData("true");
                            item.setFleetData("true");
                        }
                        break;

                }
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the prompt and clears the value to an empty string; other positions map
        // back to option position - 1.
        item.setData(position == 0 ? "" : item.getDropdown().get(position - 1).getValue());
        // Fleet data is given the same value as data, including the empty string for the prompt.
        item.setFleetData(position == 0 ? "" : item.getDropdown().get(position - 1).getValue());
        // When the prompt is picked, the placeholder shows the select-option text instead of an
        // empty string.
        tvPlaceHolder.setText(item.getData().toString().isEmpty() ? activity.getString(R.string.select_option) : item.getData().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public Object getView() {
        return this;
    }
}
