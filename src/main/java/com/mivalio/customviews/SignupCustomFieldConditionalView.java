/*
 * Renders a conditional field: a checkbox or dropdown whose chosen value decides which group of
 * child fields appears beneath it in llConditionalFields. render sets the control from the item's
 * current data and builds the matching children right away, without scrolling. Taps and spinner
 * selections change the value and rebuild the children. Once a tap has set isRefreshView, they
 * also scroll the ScrollView to the bottom. Child groups are found through the item's ChildItem
 * list by value, and each child is drawn by the view class for its type, this class included, so
 * conditions can nest. setView writes the chosen value into the item's data before it rebuilds.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivalio.R;
import com.mivalio.activity.MoreInfoActivity;
import com.mivalio.activity.SignupCustomFieldsActivity;
import com.mivalio.models.userdata.ChildItem;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SignupCustomFieldConditionalView implements Item.Listener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = SignupCustomFieldCheckbox.class.getSimpleName();
    private Activity activity;
    private View view;
    private TextView tvLabel;
    private TextView tvPlaceHolder;
    private ImageView vCustomFieldIcon;
    private Spinner spnCustomFieldValues;
    private Item item;
    private int lastPosition = 0;
    private LinearLayout llConditionalFields;
    private ScrollView conditionalScrollView;
    /**
     * Starts false and is set by the first tap on the row, and nothing resets it. Only selections
     * made after a tap scroll to the new children.
     */
    private boolean isRefreshView = false;

    public SignupCustomFieldConditionalView(Activity activity) {
        this.activity = activity;
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_signup_conditional_template, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        view.findViewById(R.id.vwBottom).setVisibility(View.VISIBLE);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldIcon);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        llConditionalFields = view.findViewById(R.id.llConditionalFields);
        conditionalScrollView = view.findViewById(R.id.conditionalScrollView);
        Utils.setOnClickListener(this, view.findViewById(R.id.rlParent));
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        String label = item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder spannableText = new SpannableStringBuilder();
        spannableText.append(label);
        if (item.getRequired() == 1) {
            int start = spannableText.length();
            spannableText.append("*");
            int end = spannableText.length();
            spannableText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        switch (item.getDataType()) {
            case "Conditional-Checkbox":
                boolean defaultCheckBoxValue = item.getData().toString().equalsIgnoreCase("true");
                vCustomFieldIcon.setTag(defaultCheckBoxValue ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                vCustomFieldIcon.setBackgroundResource(defaultCheckBoxValue ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, defaultCheckBoxValue ? R.color.primary_text_color : R.color.colorHint));
                tvPlaceHolder.setText(label);
                tvPlaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_normal));
                tvLabel.setVisibility(View.GONE);
                // Builds the children for the starting state without scrolling. Through setView
                // this also rewrites the data as the literal "true" or "false".
                performSaveActionForCheckbox("" + defaultCheckBoxValue, false);
                break;

            case "Conditional-Dropdown":
                spnCustomFieldValues.setVisibility(View.VISIBLE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_dropdown_closed);
                List<Dropdown> dropdownItemList = item.getDropdown();
                if (dropdownItemList != null) {
                    final int listSize = dropdownItemList.size();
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
                    spnCustomFieldValues.setSelection(lastPosition);
                    // Children are built directly only when the current data matched an option.
                    // When the prompt is selected, nothing is built here.
                    if (lastPosition != 0)
                        setDropDownChildAdapter(item.getData().toString(), false);
                }
                tvLabel.setText(spannableText);
                break;
        }
        if (item.isReadOnly()) {
            view.findViewById(R.id.rlParent).setEnabled(false);
            if (!item.getDataType().equals("Conditional-Checkbox"))
                vCustomFieldIcon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        UIManager.isPickup = true;
        isRefreshView=true;
        switch (v.getId()) {
            case R.id.rlParent:
                switch (item.getDataType()) {
                    case "Conditional-Dropdown":
                        spnCustomFieldValues.performClick();
                        break;

                    case "Conditional-Checkbox":

                        if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.colorHint));
                            item.setData("false");
                            // Only data is updated here, not fleet data.
                            // performSaveActionForCheckbox then rebuilds the child group for the
                            // new state.
                            performSaveActionForCheckbox("false", true);
                        } else {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.primary_text_color));
                            item.setData("true");
                            performSaveActionForCheckbox("true", true);
                        }
                        break;
                }
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the prompt. It clears the data and removes every child view. Any other
        // position maps to dropdown option position - 1.
        item.setData(position == 0 ? "" : item.getDropdown().get(position - 1).getValue());
        tvPlaceHolder.setText(item.getData().toString().isEmpty() ? activity.getString(R.string.select_option) : item.getData().toString());

        if (position != 0) {

            setDropDownChildAdapter(item.getData().toString(), isRefreshView);
        } else
            llConditionalFields.removeAllViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The first child group is shown if its value matches status case-insensitively; otherwise the
     * second group is used, or no children when there is no second group. With no groups, nothing
     * is rebuilt.
     */
    private void performSaveActionForCheckbox(String status, boolean isToScroll) {
        if (Utils.hasData(item.getChildItemList())) {
            // With groups ["true", "false"] and status "false", the second group is shown. With
            // groups ["false", "x"] and status "true", the second group is also shown, whatever
            // its own value is.
            if (item.getChildItemList().get(0).getValue().equalsIgnoreCase(status)) {
                setView(item.getChildItemList().get(0).getItems(), item.getLabel(), status, isToScroll);
            } else
                setView(item.getChildItemList().size() > 1 ? item.getChildItemList().get(1).getItems() : new ArrayList<>(), item.getLabel(), status, isToScroll);
        }

    }

    private void setDropDownChildAdapter(String dropDownValue, boolean isToScroll) {
        if (Utils.hasData(item.getChildItemList())) {
            ChildItem valueChildList = null;
            for (ChildItem childItem : item.getChildItemList()) {
                // The loop does not stop at a match, so if several groups share a value, the last
                // one is used.
                if (childItem.getValue().equalsIgnoreCase(dropDownValue)) {
                    valueChildList = childItem;
                }
            }
            if (valueChildList != null) {
                setView(valueChildList.getItems(), item.getLabel(), dropDownValue, isToScroll);
            } else {
                // With no matching group the children are removed, but the data is left unchanged.
                // If the item has no groups at all, the existing children stay as they are.
                llConditionalFields.removeAllViews();
            }
        }
    }

    /**
     * Writes data, clears the container and rebuilds it from childItems in list order.
     */
    private void setView(ArrayList<Item> childItems, String label, String data, boolean isToScroll) {
        item.setData(data);
        llConditionalFields.removeAllViews();
        for (int i = 0; i < childItems.size(); i++) {

            // Each child, including a hidden one, takes this field's read-only flag before it is
            // drawn, so read-only state passes down to nested fields.
            childItems.get(i).setReadableFromProfile(item.isReadOnly());

            // Children whose isShow is false are skipped.
            if (childItems.get(i).isShow()) {
                View childItemView = null;
                switch (childItems.get(i).getDataType()) {

                    case "Checkbox":
                    case "Dropdown":
                        childItemView = new SignupCustomFieldCheckbox(activity).render(childItems.get(i));
                        break;

                    case "Conditional-Checkbox":
                    case "Conditional-Dropdown":
                        // A nested conditional gets its own instance with its own isRefreshView,
                        // which starts false.
                        childItemView = new SignupCustomFieldConditionalView(activity).render(childItems.get(i));
                        break;

                    case "Number":
                    case "Email":
                    case "Telephone":
                    case "Text":
                    case "URL":
                    case "Date":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Today":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                    case "Barcode":
                        childItemView = new SignupCustomFieldTextView(activity).render(childItems.get(i));
                        break;

                    case "Image":
                        childItemView = new SignupCustomFieldImageView(activity).render(childItems.get(i));
                        break;

                    // A Document child is drawn only when the host is one of these two activities.
                    // Otherwise it gets no view and is not added.
                    case "Document":
                        if (activity instanceof SignupCustomFieldsActivity) {
                            childItemView = new CustomFieldDocumentView(activity, (SignupCustomFieldsActivity) activity, 0).render(childItems.get(i));
                        } else if (activity instanceof MoreInfoActivity) {
                            childItemView = new CustomFieldDocumentView(activity, (MoreInfoActivity) activity, 0).render(childItems.get(i));
                        }
                        break;

                    case "Checklist":
                        childItemView = new SignupCustomFieldChecklist(activity).render(childItems.get(i));
                        break;
                }
                // Types that match no case give a null view and are left out.
                if (childItemView != null)
                    llConditionalFields.addView(childItemView);
            }
        }
        if (conditionalScrollView != null && isToScroll) {
            // Posting puts off the scroll until after the new children are laid out, so the scroll
            // reaches the bottom they create.
            conditionalScrollView.post(new Runnable() {
                @Override
                public void run() {
                    conditionalScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public Object getView() {
        return this;
    }
}
