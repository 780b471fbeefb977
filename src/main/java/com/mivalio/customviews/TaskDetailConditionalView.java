/*
 * Renders a conditional custom field on the task details screen: a checkbox or a dropdown whose
 * current value decides which nested fields appear below it. render reads the Item, draws its
 * state and immediately builds the child fields for that state. Taps on the row and spinner
 * selections then update the item's data and rebuild those children. Children come from the Item's
 * child list, matched by value, and each is drawn by the view class for its data type, with nested
 * conditional fields recursing through this class. setError shows a red message under the row
 * until the next tap.
 */
package com.mivalio.customviews;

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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.mivalio.R;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.ChildItem;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts at once as the Item's listener, the row's click handler and the spinner's selection
 * listener, so one instance serves one Item.
 */
public class TaskDetailConditionalView implements Item.Listener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final String TAG = SignupCustomFieldCheckbox.class.getSimpleName();
    private TaskDetailsActivity activity;
    private View view;
    private TextView tvLabel;
    private RelativeLayout rlParent;
    private TextView tvPlaceHolder, tvCheckbox;
    private ImageView vCustomFieldIcon;
    private Spinner spnCustomFieldValues;
    private LinearLayout llConditionalFields;
    private int lastPosition = 0;
    private View vwBottom;
    private CustomFieldListener customFieldListener;
    private Item item;
    private Context context;


    public TaskDetailConditionalView(Context context, CustomFieldListener customFieldListener) {
        this.context = context;
        // Requires a TaskDetailsActivity; with a null context nothing is inflated, and render
        // would fail afterwards.
        this.activity = (TaskDetailsActivity) context;
        if (activity == null)
            return;
        this.customFieldListener = customFieldListener;
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_task_detail_custom_field_template, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        vwBottom = view.findViewById(R.id.vwBottom);
        // The bottom line stays hidden until setError shows it in red.
        vwBottom.setVisibility(View.GONE);
        rlParent = view.findViewById(R.id.rlParent);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
        tvCheckbox = view.findViewById(R.id.tvCheckbox);
        vCustomFieldIcon = view.findViewById(R.id.vCustomFieldIcon);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        llConditionalFields = view.findViewById(R.id.llConditionalFields);

        Utils.setOnClickListener(this, view.findViewById(R.id.rlParent));
    }

    public View render(Item item) {
        this.item = item;
        // Registers this view as the item's listener; getView hands back this object.
        item.setListener(this);
        boolean isTicked;
        String label;
        // Example: "site_ADDRESS" becomes "Site address". An empty display name would make
        // substring(0, 1) throw.
        label = item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder spn = new SpannableStringBuilder();

        spn.append(label);
        String dataType = item.getDataType();
        switch (dataType) {
            case "Conditional-Checkbox":
                // Only the text "true", in any case, counts as ticked; any other data shows the
                // box unticked.
                isTicked = item.getData().toString().equalsIgnoreCase("true");
                // The tag stores the drawable id so that onClick can read the current state back
                // from the icon.
                vCustomFieldIcon.setTag(isTicked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                vCustomFieldIcon.setBackgroundResource(isTicked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, isTicked ? R.color.primary_text_color : R.color.colorHint));
                tvPlaceHolder.setText(label);
                tvPlaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_normal));
                tvLabel.setVisibility(View.GONE);
                // Builds the nested fields for the initial state at once, not only after a later
                // tap.
                performSaveActionForCheckbox(isTicked + "");
                break;

            case "Conditional-Dropdown":
                vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_dropdown_closed);
                List<Dropdown> dropDownList = item.getDropdown();
                if (dropDownList != null) {
                    // Slot 0 holds "-" as the empty choice, so dropdown entry i sits at spinner
                    // position i + 1.
                    String[] strings = new String[dropDownList.size() + 1];
                    strings[0] = "-";
                    for (int i = 0; i < dropDownList.size(); i++) {
                        strings[i + 1] = dropDownList.get(i).getValue();
                        // Matching trims and ignores case, and the last match wins; options A and
                        // B with data "b " give position 2. With no match, lastPosition keeps its
                        // value, 0 on a fresh view.
                        if (item.getData().toString().trim().equalsIgnoreCase(dropDownList.get(i).getValue().trim()))
                            lastPosition = i + 1;
                    }
                    ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.layout_custom_field_drop_down_list_item, strings);
                    spnCustomFieldValues.setAdapter(adapter);
                    spnCustomFieldValues.setOnItemSelectedListener(this);
                    Log.i("DropDown", "==" + item.getData().toString());
                    spnCustomFieldValues.setSelection(lastPosition);
                    // Children for a matched value are built right away; position 0 builds none.
                    if (lastPosition != 0)
                        setDropDownChildAdapter(item.getData().toString());
                }
                tvLabel.setText(spn);

                break;

        }

        // Read-only rows cannot be tapped. The checkbox keeps its icon because that icon shows the
        // ticked state, while other types lose theirs.
        if (item.isReadOnly()) {
            view.findViewById(R.id.rlParent).setEnabled(false);
            if (!item.getDataType().equals("Conditional-Checkbox"))
                vCustomFieldIcon.setVisibility(View.GONE);
        }

        return view;
    }

    public void setError(String msg, final NestedScrollView scrollView) {
        // The message stays until the next tap on the row, which hides it and resets the bottom
        // line colour.
        tvCheckbox.setText(msg);
        tvCheckbox.setVisibility(View.VISIBLE);
        vwBottom.setVisibility(View.VISIBLE);
        vwBottom.setBackgroundResource(R.color.colorRed);
        Utils.scrollToView(scrollView, rlParent);
    }

    @Override
    public void onClick(View v) {
        UIManager.isPickup = true;
        switch (v.getId()) {

            case R.id.rlParent:
                // Any tap first clears a message left by setError.
                tvCheckbox.setVisibility(View.GONE);
                vwBottom.setVisibility(View.GONE);
                vwBottom.setBackgroundResource(R.color.seperator_color);
                String dataType = item.getDataType();
                switch (dataType) {
                    case "Conditional-Dropdown":
                        spnCustomFieldValues.performClick();
                        break;
                    case "Conditional-Checkbox":
                        // The state is read from the icon tag set in render and then flipped, and
                        // the item's data and child fields follow the new state.
                        if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.colorHint));
                            item.setData("false");
                            performSaveActionForCheckbox("false");
                        } else {
                            vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                            vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                            tvPlaceHolder.setTextColor(ContextCompat.getColor(activity, R.color.primary_text_color));
                            item.setData("true");
                            performSaveActionForCheckbox("true");
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the "-" entry and clears the data; any other position maps to dropdown
        // index position - 1, so position 2 gives the second option.
        item.setData(position == 0 ? "" : item.getDropdown().get(position - 1).getValue());
        tvPlaceHolder.setText(item.getData().toString().isEmpty() ? "-" : item.getData().toString());
        if (position != 0)
            setDropDownChildAdapter(item.getData().toString());
        else
            llConditionalFields.removeAllViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void performSaveActionForCheckbox(String checked) {
        // The first child entry is used when its value equals the state text, ignoring case; every
        // other state uses the second entry, so a list with only one entry must match. Entries
        // "true" and "false" with checked "false" show the second entry's fields.
        if (Utils.hasData(item.getChildItemList())) {
            if (item.getChildItemList().get(0).getValue().equalsIgnoreCase(checked)) {
                setView(item.getChildItemList().get(0).getItems(), item.getLabel(), checked);
            } else
                setView(item.getChildItemList().get(1).getItems(), item.getLabel(), checked);
        }
    }

    private void setDropDownChildAdapter(String selectedItem) {
        // With no child list, existing children stay as they are. Otherwise the last entry whose
        // value equals the selection, ignoring case, is shown, and no match clears the container.
        if (Utils.hasData(item.getChildItemList())) {
            ChildItem childItemListItem = null;
            for (ChildItem bean : item.getChildItemList())
                if (bean.getValue().equalsIgnoreCase(selectedItem))
                    childItemListItem = bean;
            if (childItemListItem != null)
                setView(childItemListItem.getItems(), item.getLabel(), selectedItem);
            else
                llConditionalFields.removeAllViews();
        }
    }

    private void setView(ArrayList<Item> items, String parentLabel, String value) {
        // Clears first, so switching state replaces the nested fields rather than appending to
        // them.
        llConditionalFields.removeAllViews();
        View v;
        for (int j = 0; j < items.size(); j++) {
            Item field = items.get(j);
            // Fields marked as not shown get no view at all.
            if (!field.isShow())
                continue;
            field.setReadableFromProfile(true);
            switch (field.getDataType()) {
                case "Number":
                case "Email":
                case "Telephone":
                case "Barcode":
                case "Text":
                case "URL":
                case "Date":
                case "Date-Future":
                case "Date-Past":
                case "Date-Today":
                case "Date-Time":
                case "Datetime-Future":
                case "Datetime-Past":
                case "Dropdown":
                case "Checkbox":
                    // These simple typed fields share one renderer, which also gets the activity's
                    // user data.
                    v = new TaskDetailsCustomField(activity, activity.userData).render(field);
                    break;
                case "Image":
                    v = new TaskDetailsCustomFieldImage(activity).renderImages(field);
                    break;
                case "Conditional-Checkbox":
                case "Conditional-Dropdown":
                    // Nested conditional fields recurse through this class with no listener.
                    v = new TaskDetailConditionalView(activity, null).render(field);
                    break;
                case "Document":
                    v = new CustomFieldDocumentView(activity, null, 1).render(field);
                    break;
                case "Table":
                    v = new CustomFieldTableView(activity, null).render(field);
                    break;
                case "Checklist":
                    v = new CustomFieldCheckList(activity).render(field);
                    break;
                default:
                    // Any other data type yields no view and is skipped below.
                    v = null;
            }
            if (v != null)
                llConditionalFields.addView(v);
        }
    }

    @Override
    public Object getView() {
        return this;
    }
}
