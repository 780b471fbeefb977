/*
 * Shows the options of a signup custom-field checklist as checkboxes and keeps the field's stored
 * data in step with them. Each tap copies the box's state into its item, then serializes the whole
 * item list to JSON and writes it into the field through setData; a read-only field gets disabled
 * boxes.
 */
package com.mivalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SignupCustomFieldChecklistAdapter extends RecyclerView.Adapter<SignupCustomFieldChecklistAdapter.ViewHolder> {
    /**
     * Items shared with the caller; their check states are changed in place.
     */
    private final ArrayList<CustomFieldCheckListItem> checkListItems;
    private final Item signuptemplatedata;

    public SignupCustomFieldChecklistAdapter(ArrayList<CustomFieldCheckListItem> checkListItems, Item signuptemplatedata) {
        this.checkListItems = checkListItems;
        this.signuptemplatedata = signuptemplatedata;
    }

    @Override
    public SignupCustomFieldChecklistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout parameters of the item's root in XML are not applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_checklist_item, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CustomFieldCheckListItem checkListItem = checkListItems.get(position);
        holder.cbCheckListItem.setText(checkListItem.getValue().trim());
        holder.cbCheckListItem.setChecked(checkListItem.getCheck());

        // Boxes are disabled here and never re-enabled; for an editable field none is disabled.
        if (signuptemplatedata.isReadOnly()) {
            holder.cbCheckListItem.setEnabled(false);
        }
        Log.i("getCheck", "==" + position + " " + checkListItem.getCheck());

        holder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("onClick", "==" + holder.cbCheckListItem.isChecked());
                // The click has already toggled the box, so its new state is stored; setCheck
                // takes text, giving "true" or "false".
                checkListItem.setCheck(holder.cbCheckListItem.isChecked() + "");

                performSaveAction();

            }
        });
    }

    /**
     * Rewrites the field data from the entire list on every change, so it holds every item's
     * state, not just the tapped one; the TypeToken keeps the generic element type for Gson.
     */
    private void performSaveAction() {
        Type userListType = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {}.getType();
        String userListJson = new Gson().toJson(checkListItems, userListType);
        signuptemplatedata.setData(userListJson);
    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatCheckBox cbCheckListItem;

        ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = itemView.findViewById(R.id.cbCheckListItem);
        }
    }

}
