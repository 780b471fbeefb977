/*
 * Reuses an OfferingPagerAdapter to build list rows. Each row is a bare FrameLayout that is
 * cleared on bind and passed to the pager's instantiateItem with the row's position. The row count
 * is fixed when the adapter is constructed.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.adapter.OfferingPagerAdapter;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;

import java.util.ArrayList;

/**
 * The workflows as a list; each row is the offering pager's page for that workflow, with the same tap handling.
 */
public class SuperCategoryListAdapter extends RecyclerView.Adapter<SuperCategoryListAdapter.ViewHolder> {

    private final OfferingPagerAdapter offerings;
    private final int count;

    public SuperCategoryListAdapter(Activity activity, ArrayList<Datum> superCategoryList, UserData userData) {
        offerings = new OfferingPagerAdapter(activity, superCategoryList, userData);
        // The size is taken once here, so later additions to or removals from the list do not
        // change getItemCount.
        count = superCategoryList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(parent.getContext());
        // Rows fill the width and take the height of the page put into them.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FrameLayout row = (FrameLayout) holder.itemView;
        // A recycled row may still hold content from an earlier bind; clearing it first leaves
        // only this position's page.
        row.removeAllViews();
        offerings.instantiateItem(row, position);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }
}
