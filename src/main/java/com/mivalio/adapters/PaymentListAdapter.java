/*
 * Shows a list of payment methods (Datum) as rows with an icon, a label and a selection tick, and
 * reacts to taps. Selection state lives in each Datum's selectedCard flag: the click handlers
 * write it, and onBindViewHolder reads it to pick the tick image. Inside MakePaymentActivity, a
 * tap marks exactly one row as selected, reports the position and card id back to the activity,
 * and logs an analytics event. Elsewhere, a tap on some methods opens a wallet top-up screen or a
 * card detail screen, depending on fromCustomerWallet.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.activity.AddWalletMoneyActivity;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.ViewCardActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.List;

/**
 * This class is used to populate list of cards with adapter
 */
public
class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> implements Keys.Extras,
		Keys.MetaDataKeys {

	private Activity activity;

	private List<Datum> dataList;

	/**
	 * When true, wallet rows hide their tappable container, and eligible rows open
	 * AddWalletMoneyActivity instead of ViewCardActivity.
	 */
	private boolean fromCustomerWallet;
	/**
	 * Read only to be forwarded as the "VALUE_PAYMENT" extra to AddWalletMoneyActivity, as are
	 * userData and walletBalance.
	 */
	private long valueEnabledPayment;

	private UserData userData;
	private double walletBalance;

	/**
	 * @param activity       from instance
	 * @param data           cards list
	 * @param fromCustomerWallet whether the list is shown from the customer wallet
	 */
	public PaymentListAdapter(Activity activity, List<Datum> data, boolean fromCustomerWallet, UserData userData,
	                          double walletBalance, long valueEnabledPayment) {
		this.activity = activity;
		this.dataList = data;
		this.fromCustomerWallet = fromCustomerWallet;
		this.userData = userData;
		this.walletBalance = walletBalance;
		this.valueEnabledPayment = valueEnabledPayment;
	}

	@Override
	public PaymentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_payment_methods, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final PaymentListAdapter.ViewHolder holder, final int position) {
		// The position is captured once at bind time, and both click listeners close over it, so
		// they act on the row as it was when bound.
		final int adapterPos = holder.getAdapterPosition();

		// A row whose container is GONE cannot receive the row click below, so the wallet entry
		// cannot be tapped in this mode.
		if (fromCustomerWallet && dataList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.WALLET.value) {
			holder.rlAddCard.setVisibility(View.GONE);
		} else {
			holder.rlAddCard.setVisibility(View.VISIBLE);
		}

		holder.rlAddCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps that Utils.preventMultipleClicks rejects are dropped before any other check
				// runs.
				if (!Utils.preventMultipleClicks()) {
					return;
				}
				if (!Utils.internetCheck(activity)) {
					new AlertDialog.Builder(activity)
							.message(activity.getString(R.string.no_internet_try_again))
							.build().show();
					return;
				}

				if (activity instanceof MakePaymentActivity) {

					// setting adapter position
					// setSelectedCardId is added to maintain selected card ID
					((MakePaymentActivity) activity).setAdapterPosition(adapterPos);
                    ((MakePaymentActivity) activity).setSelectedCardId(dataList.get(adapterPos).getCardId());

					// The cash dialog is only informational, and selection still continues in the
					// loop below.
					if (Utils.isCashPayment(dataList.get(adapterPos).getPaymentMethod())) {
						new AlertDialog.Builder(activity)
								.message(activity.getString(R.string.cash_selected_message))
								.button(activity.getString(R.string.ok_text))
								.build().show();
                    }

                    // Each index is visited, so the tapped index ends up true and every other
                    // index false. For example, tapping index 1 in a list of three leaves the
                    // flags as false, true, false. An event is logged once, for the tapped row:
                    // the card event when it has a card id, otherwise the cash event, each with a
                    // taxi variant when Utils.isTaxiApp is true.
                    for (int i = 0; i < dataList.size(); i++) {
						if (adapterPos == i) {
							dataList.get(i).selectedCard = true;
							if (dataList.get(i).getCardId() != null) {
								Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Utils.isTaxiApp() ? "taxi_payment_via_card": "payment_via_card");
								Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ? "taxi_payment_via_card": "payment_via_card", bundle);
							} else {
								Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Utils.isTaxiApp() ? "taxi_payment_via_cash": "payment_via_cash");
								Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ? "taxi_payment_via_cash": "payment_via_cash", bundle);
							}
						} else {
							dataList.get(i).selectedCard = false;
						}

						// Rebinding every row is what makes the tick images reflect the new
						// selectedCard flags.
						notifyDataSetChanged();

						((MakePaymentActivity) activity).setCardSelected(true);
					}
                } else if (!Utils.isCashPayment(dataList.get(position).getPaymentMethod()) && dataList.get(position).getPaymentMethod() != Constants.PaymentValue.CARD.value && dataList.get(position).getPaymentMethod() != Constants.PaymentValue.WALLET.value) {
					// The user data, the tapped Datum, the balance and the payment value are
					// passed in a Bundle to the top-up screen.
					if (fromCustomerWallet) {
						Bundle bundle = new Bundle();
						bundle.putSerializable(UserData.class.getName(), userData);
						bundle.putParcelable("card_data", dataList.get(adapterPos));
						bundle.putDouble("wallet_balance", walletBalance);
						bundle.putLong("VALUE_PAYMENT", valueEnabledPayment);
						Transition.startActivity(activity, AddWalletMoneyActivity.class, bundle, false);
					}else{
						// The activity starts this screen for a result with request code 100, so
						// any handling of the result happens in the hosting activity.
						Intent intent = new Intent(activity, ViewCardActivity.class);
						intent.putExtra("card_data", dataList.get(adapterPos));
						activity.startActivityForResult(intent, 100);
					}
				}

			}
		});


		// Both branches put getLast4Digits into the label, so every row shows that value whatever
		// its payment method.
		if (dataList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.WALLET.value) {
			holder.tvCardNumber.setText(dataList.get(adapterPos).getLast4Digits());
		} else {
			holder.tvCardNumber.setText(Utils.isCashPayment(dataList.get(adapterPos).getPaymentMethod()) ? "" + dataList.get(adapterPos).getLast4Digits() : "" + dataList.get(adapterPos).getLast4Digits());
		}

		if (Utils.isCashPayment(dataList.get(adapterPos).getPaymentMethod())) {
			holder.ivCardType.setImageResource(R.drawable.ic_icon_cash);
		} else {
			holder.ivCardType.setImageResource(R.drawable.ic_icon_card);
		}

		// This check runs after the cash/card choice, so for a wallet method the wallet icon
		// replaces the one set just above.
		if (Utils.isWalletPayment(dataList.get(adapterPos).getPaymentMethod())) {
			holder.ivCardType.setImageResource(R.drawable.ic_icon_wallet);
		}


		// The tick is visible only inside MakePaymentActivity; everywhere else it is GONE.
		if (activity instanceof MakePaymentActivity) {
			holder.ivSelectedCard.setVisibility(View.VISIBLE);
		} else {
			holder.ivSelectedCard.setVisibility(View.GONE);
		}

		// The image is set on every bind, so a recycled holder never keeps the tick of a previous
		// row.
		if (dataList.get(adapterPos).selectedCard) {
			holder.ivSelectedCard.setImageResource(R.drawable.ic_blue_tick);
		} else {
			holder.ivSelectedCard.setImageResource(R.drawable.ic_option_empty);
		}

		// This repeats the row listener's selection logic, but without the click throttle or the
		// internet check, and it casts the activity to MakePaymentActivity directly.
		holder.ivSelectedCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// setting adapter position
				// setSelectedCardId is added to maintain selected card ID
				((MakePaymentActivity) activity).setAdapterPosition(adapterPos);
				((MakePaymentActivity) activity).setSelectedCardId(dataList.get(adapterPos).getCardId());

				// As in the row listener, the dialog is shown and the selection below still
				// happens.
				if (Utils.isCashPayment(dataList.get(adapterPos).getPaymentMethod())) {
					new AlertDialog.Builder(activity)
							.message(activity.getString(R.string.cash_selected_message))
							.button(activity.getString(R.string.ok_text))
							.build().show();
				}
                // The loop leaves a single true flag at adapterPos and logs one card or cash event
                // for that row.
                for (int i = 0; i < dataList.size(); i++) {
					if (adapterPos == i) {
						dataList.get(i).selectedCard = true;
						if (dataList.get(i).getCardId() != null) {
							Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Utils.isTaxiApp() ? "taxi_payment_via_card": "payment_via_card");
                            Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ? "taxi_payment_via_card": "payment_via_card", bundle);
						} else {
							Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Utils.isTaxiApp() ? "taxi_payment_via_cash":"payment_via_cash");
                            Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ? "taxi_payment_via_cash":"payment_via_cash", bundle);
						}
					} else {
						dataList.get(i).selectedCard = false;
					}

					notifyDataSetChanged();

					((MakePaymentActivity) activity).setCardSelected(true);

				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	/**
	 * Caches the row's views so that binding does not look them up again; the text view for the
	 * label comes from R.id.tvName.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout rlAddCard;
		private ImageView ivCardType;
		private TextView tvCardNumber;
		ImageButton ivSelectedCard;

		ViewHolder(View viewItem) {
			super(viewItem);
			rlAddCard = viewItem.findViewById(R.id.rlAddCard);
			ivCardType = viewItem.findViewById(R.id.ivCardType);
			tvCardNumber = viewItem.findViewById(R.id.tvName);
			ivSelectedCard = viewItem.findViewById(R.id.ivSelectedCard);
		}
	}

}
