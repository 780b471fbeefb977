/*
 * Lists rating options as rows or grid cells and keeps each option's selection on its RatingData,
 * so it survives rebinding and can be read back through getLIst. Rows bind whichever of a checkbox
 * and an image their layout contains: a checkbox writes its state straight into the item, while
 * tapping the image toggles the item and swaps between a pair of drawables from the images array.
 * addList replaces both the data and the images.
 */
package com.mivalio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.models.RatingData;

import java.util.ArrayList;

public class RatingListAdapter extends RecyclerView.Adapter<RatingListAdapter.ViewHolder> {

    private ArrayList<RatingData> filterList;
    /**
     * Two drawable ids per item: index 2*i for unselected and 2*i+1 for selected; null selects the
     * rating_item layout.
     */
    private int[] images;
    private Context context;

    /**
     * Either view may be null when the inflated layout lacks it, which is why binding checks each
     * one.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private CheckBox checkBox;
        private ImageView imageIV;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            imageIV = v.findViewById(R.id.imageIV);
            checkBox = v.findViewById(R.id.checkBox);

        }
    }

    public RatingListAdapter(ArrayList<RatingData> myDataSet, int[] images, Context context) {
        filterList = myDataSet;
        this.images = images;
        this.context = context;
    }


    @Override
    public RatingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout follows images at holder creation, not the view type; holders already created
        // keep their layout if addList later changes images.
        if (images == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_grid_item, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RatingData listModel = filterList.get(position);
        holder.title.setText(listModel.getTitle());

        if (holder.checkBox != null) {
            // The old listener is dropped before setChecked, so rebinding a row changes no item;
            // the box shows this item's stored selection.
            holder.checkBox.setTag(listModel);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(listModel.isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the item from the tag rather than the captured variable, so the
                    // listener updates whichever item is bound now.
                    RatingData ratingData = (RatingData) buttonView.getTag();
                    if (isChecked) {
                        ratingData.setSelected(true);
                    } else {
                        ratingData.setSelected(false);
                    }
                }
            });
        }


        if (holder.imageIV != null) {
            // For example, the item at position 2 shows images[4] when unselected and images[5]
            // when selected.
            if (images != null && images.length > position) {
                // A bound row shows its item's state: index position * 2 when unselected,
                // position * 2 + 1 when selected.
                holder.imageIV.setImageDrawable(ContextCompat.getDrawable(context, images[position * 2 + (listModel.isSelected() ? 1 : 0)]));
                // Stores the bound position for the click handler, whose local position shadows
                // the parameter with this tag value.
                holder.imageIV.setTag(position);
                holder.imageIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        Log.e("---------click---------", images.length + "onClick: -->>>>> " + position);
                        if (images.length <= position) {
                            return;
                        }
                        RatingData ratingData = filterList.get(position);
                        // Toggles the flag and swaps the drawable to match, using the pair's first
                        // entry when deselecting and the second when selecting.
                        if (ratingData.isSelected()) {
                            ratingData.setSelected(false);
                            int actualPosition = position * 2;
                            Log.e("ContentValues", "onClick: -->>>>> " + actualPosition);
                            holder.imageIV.setImageDrawable(ContextCompat.getDrawable(context, images[actualPosition]));
                        } else {
                            int actualPosition = position * 2 + 1;
                            Log.e("ContentValues", "onClick: -->>>>> " + actualPosition);
                            holder.imageIV.setImageDrawable(ContextCompat.getDrawable(context, images[actualPosition]));
                            ratingData.setSelected(true);
                        }


                    }
                });
            }
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Assumes a non-null list; the constructor stores whatever it is given without checking.
        return filterList.size();
    }

    /**
     * Replaces the images and the list contents in place (a copy is taken first, so the live list
     * itself may be passed), then redraws all rows.
     */
    public void addList(ArrayList<RatingData> filterList, int[] images) {
        this.images = images;
        // A null list from the constructor is replaced here so clear and addAll have a target.
        if (this.filterList == null) {
            this.filterList = new ArrayList<>();
        }
        ArrayList<RatingData> items = new ArrayList<>(filterList);
        this.filterList.clear();
        this.filterList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see selections made in the rows; when the list is null, a
     * new empty list is returned and not stored.
     */
    public ArrayList<RatingData> getLIst() {
        if (this.filterList == null) {
            return new ArrayList<>();
        }
        return filterList;
    }

}
