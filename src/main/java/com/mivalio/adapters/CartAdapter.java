/*
 * Lists the cart products with name, line total and quantity. A minus or plus tap changes the
 * product's selected quantity in place and rebinds that row. The screen's subtotal is then set
 * from Dependencies.getProductListSubtotal(), not computed from this list.
 */
package com.mivalio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * The products in the cart on the checkout screen, each with its quantity (at least one) and
 * line total. A quantity change updates the screen's subtotal.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    private final CheckOutActivity activity;
    private final ArrayList<Datum> productList;

    public CartAdapter(CheckOutActivity activity, ArrayList<Datum> productList) {
        this.activity = activity;
        this.productList = productList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Datum product = productList.get(position);
        holder.tvProductName.setText(product.getName());
        // The line total is quantity times unit price, prefixed with the currency code; for
        // example, 3 at 2.5 gives 7.5 passed to convertToTwoDecimal.
        holder.tvProductPrice.setText(String.format("%s%s", Utils.getCurrencyCode(),
                Utils.convertToTwoDecimal(product.getSelectedQuantity() * product.getPrice())));
        holder.tvQuantity.setText(String.valueOf(product.getSelectedQuantity()));
        // Minus is disabled at quantity 1; changeQuantity also clamps, so the floor holds either
        // way.
        holder.tvMinus.setEnabled(product.getSelectedQuantity() > 1);
        holder.tvMinus.setOnClickListener(v -> changeQuantity(holder.getAdapterPosition(), -1));
        holder.tvPlus.setOnClickListener(v -> changeQuantity(holder.getAdapterPosition(), 1));
    }

    private void changeQuantity(int position, int change) {
        // NO_POSITION means the row is no longer bound to an item, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION)
            return;
        Datum product = productList.get(position);
        // Clamped at 1 with no upper limit: 1 + (-1) = 0 becomes 1, while 4 + 1 = 5.
        product.setSelectedQuantity(Math.max(1, product.getSelectedQuantity() + change));
        // Rebinding refreshes the line total, the quantity and the minus button's enabled state.
        notifyItemChanged(position);
        activity.setSubTotal(Dependencies.getProductListSubtotal());
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvProductName, tvProductPrice, tvQuantity, tvMinus, tvPlus;

        ViewHolder(View itemView) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvProductPrice = itemView.findViewById(R.id.tvProductPrice);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvMinus = itemView.findViewById(R.id.tvMinus);
            tvPlus = itemView.findViewById(R.id.tvPlus);
        }
    }
}
