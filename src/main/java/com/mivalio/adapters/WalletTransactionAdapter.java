/*
 * Feeds a RecyclerView with wallet transactions, drawing DataItems of item type 0 as transaction
 * rows and type 1 as a paging progress row. The adapter holds the caller's list by reference, so
 * showLoading and removeLoading change that same list. Paging runs as a cycle: showLoading appends
 * one placeholder and asks the OnLoadMoreListener for more, then the caller calls removeLoading,
 * supplies data (for example through updateHistory) and calls setMore to allow the next request.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.Keys;
import com.mivalio.models.CustomerWalletModel.DataItem;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * Adapter class for showing wallet history in RecyclerView.
 */
public class WalletTransactionAdapter extends RecyclerView.Adapter<WalletTransactionAdapter.ViewHolder> implements Keys.Extras, Keys.MetaDataKeys {

    private Activity activity;
    private ArrayList<DataItem> transactionsList;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Gate for showLoading that starts true so the first request goes through and is cleared when
     * a placeholder is queued; only setMore sets it again, so repeated triggers add at most one
     * placeholder per cycle.
     */
    private boolean isMoreLoading = true;

    public WalletTransactionAdapter(Activity activity, ArrayList<DataItem> historyModelList, OnLoadMoreListener onLoadMoreListener) {
        this.activity = activity;
        this.transactionsList = historyModelList;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Type 0 is a transaction row, and every other type, in practice the 1 set by showLoading,
        // gets the progress layout.
        if (viewType == 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.wallet_transaction_item, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_progress_wallet, parent, false);
        }
        return new ViewHolder(view);
    }

    public void showLoading() {
        if (isMoreLoading) {
            isMoreLoading = false;
            // The insert is posted to the current thread's Handler rather than done inline, so the
            // list changes after the caller's current work finishes, and the listener runs only
            // once the placeholder is in the list.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    transactionsList.add(new DataItem());
                    transactionsList.get(transactionsList.size() - 1).setItemType(1);
                    notifyItemInserted(transactionsList.size() - 1);
                    onLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    public void removeLoading() {
        // Removes only a trailing placeholder, so calling this on an empty list or with no
        // placeholder present does nothing.
        if (transactionsList.size() > 0 && transactionsList.get(transactionsList.size() - 1).getItemType() == 1) {
            transactionsList.remove(transactionsList.size() - 1);
            // After removal the old last index equals the new size, e.g. 11 items become 10 and
            // position 10 is reported removed.
            notifyItemRemoved(transactionsList.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataItem dataItem = transactionsList.get(position);
        // Placeholder rows are not bound because their layout only shows progress.
        if (dataItem.getItemType() == 0) {
            // Payment type 1 is a debit shown with "-" and the paid icon, and any other value is a
            // credit with "+", so type 1 with amount 50 reads "-50".
            String operator = "-";
            if (dataItem.getPaymentType() != 1) {
                operator = "+";
            }
            if (dataItem.getPaymentType() == 1) {
                holder.tvPaidTransaction.setVisibility(View.VISIBLE);
                holder.ivTransaction.setImageResource(R.drawable.paid_transaction);
                holder.tvAddTransaction.setVisibility(View.GONE);
            } else {
                holder.tvPaidTransaction.setVisibility(View.GONE);
                holder.ivTransaction.setImageResource(R.drawable.add_transaction);
                holder.tvAddTransaction.setVisibility(View.VISIBLE);
            }
            holder.tvWalletItemChange.setText(operator + dataItem.getAmount());
            holder.tvWalletItemClosingBalance.setText("Closing Balance is " + dataItem.getClosingBalance());
            holder.tvWalletItemDate.setText(DateUtils.getInstance().parseDateAs(dataItem.getPaymentDatetime(), "dd MMM, yyyy"));
            holder.tvWalletOrderId.setText("Order " + dataItem.getId());
            holder.tvWalletItemTime.setText(DateUtils.getInstance().parseDateAs(dataItem.getPaymentDatetime(), "hh:mm aa"));
            String formattedString = ("REMARK : " + (!Utils.isEmpty(dataItem.getDescription()) ? dataItem.getDescription() : "-"));
            Spannable spannable = new SpannableString(formattedString);
            // "REMARK : " is exactly 9 characters, so the label is bold and the text after it, the
            // description or "-" when it is empty, is normal weight.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.NORMAL), formattedString.indexOf("REMARK : ") + 9, formattedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvDescription.setText(spannable);
        }
    }

    @Override
    public int getItemCount() {
        return transactionsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored item type doubles as the view type that onCreateViewHolder receives.
        return transactionsList.get(position).getItemType();
    }

    public void setMore() {
        isMoreLoading = true;
    }

    public void updateHistory(ArrayList<DataItem> list) {
        // Replaces the reference, so later showLoading and removeLoading act on this new list, and
        // isMoreLoading is left unchanged.
        transactionsList = list;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvWalletItemTime;
        private TextView tvWalletItemDate;
        private TextView tvWalletItemChange;
        private TextView tvWalletItemClosingBalance;
        private TextView tvWalletOrderId;
        private TextView tvAddTransaction;
        private TextView tvPaidTransaction;
        private ImageView ivTransaction;
        private TextView tvDescription;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvWalletItemTime = itemView.findViewById(R.id.tvWalletItemTime);
            tvWalletItemDate = itemView.findViewById(R.id.tvWalletItemDate);
            tvWalletItemChange = itemView.findViewById(R.id.tvWalletPaymentChange);
            tvWalletItemClosingBalance = itemView.findViewById(R.id.tvWalletClosingBalance);
            tvWalletOrderId = itemView.findViewById(R.id.tvTransactionOrderId);
            tvAddTransaction = itemView.findViewById(R.id.tvAddTransaction);
            tvPaidTransaction = itemView.findViewById(R.id.tvPaidTransaction);
            ivTransaction = itemView.findViewById(R.id.ivTransaction);
            tvDescription = itemView.findViewById(R.id.tvDescription);
        }
    }

    /**
     * Called from the posted runnable after the placeholder row has been inserted.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
