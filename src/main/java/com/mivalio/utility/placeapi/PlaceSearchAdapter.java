/*
 * Binds search suggestions to rows inflated from item_place_search. A row shows the name above the
 * address, or only the address when the name is missing or empty. refreshAdapterDataSet replaces
 * the whole list and redraws. A tap reads the list as it is at tap time and passes that suggestion
 * to OnItemListener.
 */
package com.mivalio.utility.placeapi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;

import java.util.ArrayList;

/**
 * Rows of search suggestions; a tap hands the suggestion to the listener.
 */
public class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder> {

    private final OnItemListener listener;
    /**
     * Not final, because refreshAdapterDataSet swaps in a new list, which may be null.
     */
    private ArrayList<AutoComplete2.Predictions2> predictions;

    public PlaceSearchAdapter(OnItemListener listener, ArrayList<AutoComplete2.Predictions2> predictions) {
        this.listener = listener;
        this.predictions = predictions;
    }

    /**
     * Shows the new list; null shows none.
     */
    public void refreshAdapterDataSet(ArrayList<AutoComplete2.Predictions2> predictions) {
        this.predictions = predictions;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        AutoComplete2.Predictions2 prediction = predictions.get(position);
        // For example, name "Lekki Phase 1 Gate" shows both lines. An empty name puts the address
        // in the title and hides the second line with GONE, so the address is not shown twice.
        boolean hasName = prediction.getName() != null && !prediction.getName().isEmpty();
        holder.tvPlaceName.setText(hasName ? prediction.getName() : prediction.getAddress());
        holder.tvPlaceAddress.setText(prediction.getAddress());
        holder.tvPlaceAddress.setVisibility(hasName ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time because rows may have moved or the list may have
            // been replaced since binding. NO_POSITION means the row is leaving, so the tap is
            // ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION)
                listener.onAddressSelected(predictions.get(adapterPosition));
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never reads from it.
        return predictions == null ? 0 : predictions.size();
    }

    public interface OnItemListener {
        void onAddressSelected(AutoComplete2.Predictions2 place);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvPlaceName, tvPlaceAddress;

        ViewHolder(View itemView) {
            super(itemView);
            tvPlaceName = itemView.findViewById(R.id.tvPlaceName);
            tvPlaceAddress = itemView.findViewById(R.id.tvPlaceAddress);
        }
    }
}
