/*
 * Renders a custom field whose data type is "Conditional-Checkbox" or "Conditional-Dropdown" and,
 * from the chosen value, builds that value's child fields underneath it. render stores the Item,
 * shows the current value and builds the matching child fields; clicks and spinner selections
 * later change the item's data and rebuild the children. Both paths end in setView, which matches
 * each child data type to its field view class. Nested conditional children get a new instance of
 * this class, so the tree is built recursively. render must run before any click or selection,
 * because those handlers read the item it stores.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.ChildItem;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldConditionalView implements Item.Listener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * The tag is taken from the checkbox field class, not from this class.
     */
    private final String TAG = SignupCustomFieldCheckbox.class.getSimpleName();
    private Activity activity;
    private Context context;
    private View view, vwBottom;
    private RelativeLayout rlParent;
    private TextView tvLabel, tvPlaceHolder, tvCheckbox;
    private ImageView vCustomFieldIcon;
    private Item item;
    private Spinner spnCustomFieldValues;
    /**
     * Spinner index of the stored dropdown value; entry 0 is the "select option" placeholder, so a
     * real choice is always 1 or higher.
     */
    private int lastPosition = 0;
    private LinearLayout llConditionalFields;
    /**
     * Stays false until the first click, so selections made while rendering build children without
     * scrolling, and later ones scroll.
     */
    private boolean isRefreshView;
    private ScrollView conditionalScrollView;
    private CustomFieldListener customFieldListener;

    /**
     * The context must be a CheckOutActivity, since it is cast before use. With a null context the
     * method returns before inflating, and every view field stays null.
     */
    public CustomFieldConditionalView(final Context context, CustomFieldListener customFieldListener) {
        this.context = context;
        activity = (CheckOutActivity) context;
        if (activity == null) {
            return;
        }
        this.customFieldListener = customFieldListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_custom_field_task_conditional_field, null);

        tvLabel = view.findViewById(R.id.tvLabel);
        vwBottom = view.findViewById(R.id.vwBottom);
        rlParent = view.findViewById(R.id.rlParent);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
        tvCheckbox = view.findViewById(R.id.tvCheckbox);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldIcon);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        llConditionalFields = view.findViewById(R.id.llConditionalFields);
        conditionalScrollView = view.findViewById(R.id.conditionalScrollView);
        // Only the whole row gets the click listener; checkbox toggling and opening the dropdown
        // both go through onClick.
        Utils.setOnClickListener(this, view.findViewById(R.id.rlParent));
    }

    /**
     * Picks the child group by position: index 0 if its value matches (case-insensitively),
     * otherwise index 1. With children "true" and "false", the value "false" fails the first test
     * and uses index 1, so a non-matching value needs at least two children. If the item has no
     * child list, the current children are left as they are.
     */
    private void performSaveActionForCheckbox(String value, boolean isScroll) {
        if (Utils.hasData(item.getChildItemList())) {
            if (item.getChildItemList().get(0).getValue().equalsIgnoreCase(value)) {
                setView(item.getChildItemList().get(0).getItems(), item.getLabel(), value, isScroll);
            } else {
                setView(item.getChildItemList().get(1).getItems(), item.getLabel(), value, isScroll);
            }
        }
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        // Turns underscores into spaces and capitalises only the first letter, so "PICKUP_DATE"
        // becomes "Pickup date". The display name must not be empty, or substring(0, 1) throws.
        String label = item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(label);
        switch (item.getDataType()) {
            case "Conditional-Checkbox":
                // The tag holds the drawable id so onClick can later read the checked state from
                // the icon.
                boolean isChecked = item.getData().toString().equalsIgnoreCase("true");
                vCustomFieldIcon.setTag(isChecked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                vCustomFieldIcon.setBackgroundResource(isChecked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, isChecked ? R.color.primary_text_color : R.color.colorHint));

                tvPlaceHolder.setText(label);
                tvPlaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_normal));
                tvLabel.setVisibility(View.GONE);

                // Builds the children for the current state without scrolling, because this is the
                // first render.
                performSaveActionForCheckbox(isChecked + "", false);

                break;
            case "Conditional-Dropdown":
                spnCustomFieldValues.setVisibility(View.VISIBLE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_dropdown_closed);
                List<Dropdown> list = item.getDropdown();
                if (list != null) {
                    // One slot longer than the list, because slot 0 is the placeholder. With
                    // values [A, B] and data "b", the array is [select, A, B] and lastPosition
                    // becomes 2. If values repeat, the last match wins.
                    String[] dropDownValues = new String[list.size() + 1];
                    dropDownValues[0] = activity.getString(R.string.select_option);
                    for (int i = 0; i < list.size(); i++) {
                        dropDownValues[i + 1] = list.get(i).getValue();
                        if (item.getData().toString().trim().equalsIgnoreCase(list.get(i).getValue().trim())) {
                            lastPosition = i + 1;
                        }
                    }
                    ArrayAdapter adapter = new ArrayAdapter<String>(activity, R.layout.layout_custom_field_drop_down_list_item, dropDownValues);
                    spnCustomFieldValues.setAdapter(adapter);
                    spnCustomFieldValues.setOnItemSelectedListener(this);

                    Log.i("DropDown", "==" + item.getData().toString());
                    spnCustomFieldValues.setSelection(lastPosition);
                    // Children are built here without scrolling. isRefreshView is still false, so
                    // selection callbacks caused by setSelection do not scroll either.
                    if (lastPosition != 0) setDropDownChildAdapter(item.getData().toString(), false);
                }
                tvLabel.setText(ssb);
                break;
        }

        // A read-only row can't be clicked. The checkbox keeps its icon to show its state, but the
        // dropdown arrow is hidden.
        if (item.isReadOnly()) {
            view.findViewById(R.id.rlParent).setEnabled(false);
            if (!item.getDataType().equals("Conditional-Checkbox"))
                vCustomFieldIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shows the message in the checkbox text view, turns the underline red and scrolls the outer
     * scroll view to this row. The next click on the row clears both.
     */
    public void setError(String errorMsg, NestedScrollView scrollView) {
        tvCheckbox.setText(errorMsg);
        tvCheckbox.setVisibility(View.VISIBLE);
        vwBottom.setBackgroundResource(R.color.colorRed);
        Utils.scrollToView(scrollView, rlParent);
    }

    @Override
    public void onClick(View v) {
        // Sets a shared flag in UIManager on every click.
        UIManager.isPickup = true;
        isRefreshView = true;
        switch (v.getId()) {
            case R.id.rlParent:
                tvCheckbox.setVisibility(View.GONE);
                vwBottom.setBackgroundResource(R.color.seperator_color);

                switch (item.getDataType()) {
                    case "Conditional-Checkbox":
                        // The tag set in render or on the previous click tells the current state.
                        // Each branch flips the icon, tag, hint colour and item data together,
                        // then rebuilds the children with scrolling.
                        if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.colorHint));

                            item.setData("false");
                            performSaveActionForCheckbox("false", true);
                        } else {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.primary_text_color));

                            item.setData("true");
                            performSaveActionForCheckbox("true", true);
                        }
                        break;
                    case "Conditional-Dropdown":
                        // Opens the spinner popup; the choice comes back through onItemSelected.
                        spnCustomFieldValues.performClick();
                        break;
                }

                break;
        }
    }

    @Override
    public Object getView() {
        return this;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 (the placeholder) stores an empty string. Position n stores dropdown entry
        // n−1, matching the offset used when the array was built.
        item.setData(position == 0 ? "" : item.getDropdown().get(position - 1).getValue());
        tvPlaceHolder.setText(item.getData().toString().isEmpty() ? activity.getString(R.string.select_option) : item.getData().toString());
        if (position != 0) {
            setDropDownChildAdapter(item.getData().toString(), isRefreshView);
        } else {
            // Going back to the placeholder removes every child field.
            llConditionalFields.removeAllViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Matches the child group case-insensitively; if several match, the last one wins. With no
     * match the children are cleared. With no child list at all, nothing changes.
     */
    private void setDropDownChildAdapter(String data, boolean isScroll) {
        if (Utils.hasData(item.getChildItemList())) {
            ChildItem childItem = null;
            for (ChildItem itemChild : item.getChildItemList()) {
                if (itemChild.getValue().equalsIgnoreCase(data)) {
                    childItem = itemChild;
                }
            }
            if (childItem != null) {
                setView(childItem.getItems(), item.getLabel(), data, isScroll);
            } else {
                llConditionalFields.removeAllViews();
            }
        }
    }

    private void setView(ArrayList<Item> childItems, String label, String data, boolean isScroll) {
        // Saves the selected value on the item before rebuilding, so the stored data and the shown
        // children stay in step.
        item.setData(data);
        llConditionalFields.removeAllViews();
        for (int i = 0; i < childItems.size(); i++) {
            Item childField = childItems.get(i);
            // Hidden children and data types not listed below add no view.
            if (childField.isShow()) {
                View childView = null;
                switch (childField.getDataType()) {
                    case "Text":
                    case "Number":
                    case "Email":
                    case "Telephone":
                    case "URL":
                    case "Date":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Today":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                    case "Barcode":
                        childView = new CustomFieldTextView(activity, customFieldListener).render(childField);
                        break;
                    case "Dropdown":
                    case "Checkbox":
                        childView = new CustomFieldCheckbox(activity).render(childField);
                        break;
                    // Some text types, such as Text, Email and Barcode, share one text view class,
                    // and Dropdown and Checkbox share the checkbox class.
                    case "Document":
                        // view type 0: layout with the add-document button
                        childView = new CustomFieldDocumentView(activity, customFieldListener, 0).render(childField);
                        break;
                    case "Checklist":
                        childView = new CustomFieldCheckList(activity).render(childField);
                        break;
                    case "Image":
                        childView = new CustomFieldImageView(activity, customFieldListener).render(childField);
                        break;
                    case "Table":
                        childView = new CustomFieldTableView(activity, customFieldListener).render(childField);
                        break;
                    case "Conditional-Dropdown":
                    case "Conditional-Checkbox":
                        // Recursion: a conditional child builds its own children into its own
                        // container.
                        childView = new CustomFieldConditionalView(activity, customFieldListener).render(childField);
                        break;
                }
                if (childView != null) {
                    llConditionalFields.addView(childView);
                }
            }
        }
        if (conditionalScrollView != null && isScroll) {
            // Scrolling is posted so it runs after the new children have been laid out, which lets
            // fullScroll reach the real bottom.
            conditionalScrollView.post(new Runnable() {
                @Override
                public void run() {
                    conditionalScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

}
