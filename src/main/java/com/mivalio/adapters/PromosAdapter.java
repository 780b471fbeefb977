/*
 * Shows each promo's code, a description built from its value, and a check mark on the selected
 * promo. Rows are clickable only when the host is MakePaymentActivity. A tap toggles that promo so
 * that at most one stays selected, then sends the access id, promo id and benefit values to the
 * activity. Taxi apps apply them to the fare estimate, and other apps to the bill breakdown.
 * Deselecting sends nulls instead.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.models.userdata.Promos;
import com.mivalio.utility.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The user's promos and coupons. On the payment screen a tap applies the promo to the bill (or
 * the fare, for rides); tapping the applied one removes it. Elsewhere the list only shows them.
 */
public class PromosAdapter extends RecyclerView.Adapter<PromosAdapter.ViewHolder> {

    private final Activity activity;
    private final List<Promos> promosList;

    public PromosAdapter(Activity activity, List<Promos> promosList) {
        this.activity = activity;
        this.promosList = promosList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Promos promo = promosList.get(position);
        holder.tvPromoCode.setText(promo.getPromo_code());
        // Two decimals at most, trailing zeros dropped: 10.0 gives "10", 12.5 gives "12.5", and
        // 7.256 gives "7.26".
        String value = new DecimalFormat("0.##").format(promo.getPromo_value());
        // Benefit type 1 reads as a percentage, and any other value as a flat amount with the
        // currency code.
        holder.tvPromoDescription.setText(promo.getBenefit_type() == 1
                ? activity.getString(R.string.promo_percent_off, value)
                : activity.getString(R.string.promo_flat_off, Utils.getCurrencyCode() + value));
        holder.ivPromoSelected.setVisibility(promo.isSelected ? View.VISIBLE : View.GONE);
        // Outside the payment screen no listener is set, so rows do nothing on tap.
        if (activity instanceof MakePaymentActivity)
            holder.itemView.setOnClickListener(v -> {
                // NO_POSITION means the row is no longer bound, so the tap is dropped.
                if (Utils.preventMultipleClicks() && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    togglePromo(promosList.get(holder.getAdapterPosition()));
            });
    }

    private void togglePromo(Promos promo) {
        // The new state is computed before the loop clears every promo, this one included. Tapping
        // the selected promo gives select false, so none stays selected and nulls are sent.
        boolean select = !promo.isSelected;
        for (Promos other : promosList)
            other.setSelected(false);
        promo.setSelected(select);
        MakePaymentActivity makePaymentActivity = (MakePaymentActivity) activity;
        // All values are null when deselecting, which tells the activity to drop the promo.
        Integer benefitType = select ? promo.getBenefit_type() : null;
        Double promoValue = select ? promo.getPromo_value() : null;
        String promoCode = select ? promo.getPromo_code() : null;
        makePaymentActivity.setPromoIDnAccessID(select ? promo.getAccess_id() : null, select ? promo.getPromo_id() : null);
        // Exactly one of the two activity methods runs, chosen by Utils.isTaxiApp().
        if (Utils.isTaxiApp())
            makePaymentActivity.setBenefitTypePromoValueToHashmapFareEstimate(benefitType, promoValue, promoCode);
        else
            makePaymentActivity.getBillBreakdowns(benefitType, promoValue, promoCode);
    }

    @Override
    public int getItemCount() {
        return promosList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvPromoCode, tvPromoDescription;
        private final ImageView ivPromoSelected;

        ViewHolder(View itemView) {
            super(itemView);
            tvPromoCode = itemView.findViewById(R.id.tvPromoCode);
            tvPromoDescription = itemView.findViewById(R.id.tvPromoDescription);
            ivPromoSelected = itemView.findViewById(R.id.ivPromoSelected);
        }
    }
}
