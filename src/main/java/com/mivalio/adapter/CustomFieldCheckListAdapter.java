/*
 * Shows each checklist entry as a checkbox, and on every click writes the new state back into that
 * entry. It then rebuilds the field value from all checked entries and hands the updated template
 * item to the hosting CheckOutActivity. The list passed in is shared with the caller and is
 * changed in place. The activity given to the constructor must be a CheckOutActivity, or the save
 * step fails with a ClassCastException.
 */
package com.mivalio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;

import java.util.ArrayList;

public class CustomFieldCheckListAdapter extends RecyclerView.Adapter<CustomFieldCheckListAdapter.ViewHolder> {

    private final ArrayList<CustomFieldCheckListItem> checkListItems;
    private Activity activity;
    private final Item templateItem;
    public CustomFieldCheckListAdapter(Activity activity, ArrayList<CustomFieldCheckListItem> checkListItems, Item templateItem) {
        this.activity = activity;
        this.checkListItems = checkListItems;
        this.templateItem = templateItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the root layout params from the XML are not resolved
        // against the RecyclerView.
        @SuppressLint("InflateParams")
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_checklist_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final CustomFieldCheckListItem checkListItem = checkListItems.get(position);
        viewHolder.cbCheckListItem.setText(checkListItem.getValue().trim());
        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());
        // A read-only field keeps showing its saved state, but the box can't be toggled and its
        // check mark is replaced by a transparent drawable.
        if (templateItem.isReadOnly()) {
            viewHolder.cbCheckListItem.setEnabled(false);
            ColorDrawable transparentColor = new ColorDrawable(Color.TRANSPARENT);
            viewHolder.cbCheckListItem.setButtonDrawable(transparentColor);
        }
        Log.i("getCheck", "==" + position + " " + checkListItem.getCheck());
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("onClick", "==" + viewHolder.cbCheckListItem.isChecked());
                // The state is stored as the text "true" or "false" built from the checkbox's
                // current boolean.
                checkListItem.setCheck("" + viewHolder.cbCheckListItem.isChecked());

                performSaveAction();

            }
        });


    }

    private void performSaveAction() {
        Gson gson = new Gson();
        String outputjson = gson.toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        // Comma-separated values of all checked items
        StringBuilder value=new StringBuilder();
        // With entries A checked, B unchecked and C checked, this loop builds "A,C"; entries are
        // joined untrimmed, although their labels are shown trimmed.
        for (CustomFieldCheckListItem item : checkListItems) {
            if (item.getCheck()) {
                if (value.length() > 0)
                    value.append(",");
                value.append(item.getValue());
            }
        }
        // The whole joined value replaces the field's data on each click, so the result doesn't
        // depend on which box changed.
        templateItem.setData(value);
        ((CheckOutActivity) activity).setCheckListData(templateItem);
    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatCheckBox cbCheckListItem;

        ViewHolder(View view) {
            super(view);
            cbCheckListItem = view.findViewById(R.id.cbCheckListItem);
        }
    }
}
