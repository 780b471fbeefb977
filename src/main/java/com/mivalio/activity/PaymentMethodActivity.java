/*
 * Shows the user's saved payment methods, the built-in payment options and the available promos,
 * and lets the user open a card-adding web page or apply a promo code. onCreate reads the user
 * data and a starting method list from the intent. initializeData then binds the views and
 * adapters, and setData fills the header. Each onResume asks the server for saved cards unless the
 * user's payment value is cash, and showPaymentMethods then appends the enabled cash, card and
 * wallet rows to the same paymentList the card adapter draws. Promos are fetched on resume when
 * the app config requires them and the screen was not opened from the customer wallet. apply sends
 * a chosen code and replaces the stored promo list with the server's reply.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.adapters.PromosAdapter;
import com.mivalio.appdata.APIFieldKeys;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.applyPromo.ApplyPromo;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.Promos;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorPromos;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * Handles its own clicks and keeps paymentList as the list the card adapter draws, so any in-place
 * edit must be followed by notifyDataSetChanged on the current paymentListAdapter.
 */
public class PaymentMethodActivity extends BaseActivity implements View.OnClickListener, Keys.Extras, APIFieldKeys {

    private UserData userData;
    /**
     * Payment method value from the VALUE_PAYMENT extra, 0 when the extra is absent; it is sent to
     * the server as payment_method when cards are fetched and is handed to every card adapter.
     */
    private long valueEnabledPayment;
    private PromosAdapter promosAdapter;
    private LinearLayout llPromos, llCards;
    private EditText etAddPromoCode;
    private TextView tvHeading, tvHeaderOption, tvNoPaymentCardFound, tvNoPromoGiftFound, ivAddPaymentOptions;
    private PaymentMethods paymentMethods;
    /**
     * Rows shown by paymentListAdapter. Server cards come first and built-in options (rows without
     * a card id) are kept at the end, which showPaymentMethods relies on when it trims them.
     */
    private List<Datum> paymentList = new ArrayList<>();
    private List<Promos> promoList = new ArrayList<>();
    private RecyclerView rvPaymentCardList;
    private RecyclerView rvPromotionsList;
    private PaymentListAdapter paymentListAdapter;
    private String addPaymentURL;
    /**
     * isPendingPayment suppresses the built-in options, and fromCustomerWallet hides the promos.
     * isDefaultPaymentMethod becomes true once any built-in option is listed, and from then on it
     * blocks the add-card tap.
     */
    private boolean isPendingPayment = false, fromCustomerWallet = false, isDefaultPaymentMethod = false;
    /**
     * Balance from the wallet_balance extra, -1 when the extra is absent; it is only passed on to
     * the card adapter.
     */
    private double walletBalance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        mActivity = this;
        if (getIntent() != null) {
            userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
            valueEnabledPayment = getIntent().getLongExtra("VALUE_PAYMENT", 0);
            paymentMethods = getIntent().getParcelableExtra("payment_method_data");
            fromCustomerWallet = getIntent().getBooleanExtra("from_customer_wallet", false);
            walletBalance = getIntent().getDoubleExtra("wallet_balance", -1);
            // The payment_method_data extra must be present, because its list is read here and
            // becomes the card adapter's starting rows before any server call.
            paymentList = paymentMethods.getData();
            // The page opened in WebViewActivity by the add-payment click. The access token is
            // placed in the query string as it is; the email is encoded.
            addPaymentURL = Config.getServerUrl(this) + "add_cards_view?access_token=" + Dependencies.getAccessToken(this) + "&app_device_type=" + Dependencies.getDeviceType(this) + "&client_email=" + Uri.encode(userData.getData().getVendorDetails().getEmail());
            // True only when the config shows a payment screen and the vendor owes more than zero;
            // in that case showPaymentMethods adds no cash, card or wallet rows.
            isPendingPayment = AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0.0;

        }
        // initializeData must run before setData, which writes into the header views that
        // initializeData looks up; both rely on the userData read above.
        initializeData();
        setData();

    }

    private void setData() {

        tvHeading.setText(getString(R.string.payments));

        // Credits are shown only when credit is enabled. For example, 0 or less gives the
        // no-credits text, 1 gives "1 credit" and 3 gives "3 credits".
        if (AppConfig.getConfig(this).getIsCreditEnabled()) {
            tvHeaderOption.setVisibility(View.VISIBLE);
            if (AppConfig.getCredits(mActivity) <= 0) {
                tvHeaderOption.setText(mActivity.getString(R.string.no_credits));
            } else {
                tvHeaderOption.setText(String.format("%s %s", AppConfig.getCredits(mActivity), (mActivity.getString(AppConfig.getCredits(mActivity) == 1 ? R.string.credit : R.string.credits))));
            }
        }

        // The add-card button stays hidden on this screen, though the click handler still covers
        // it.
        ivAddPaymentOptions.setVisibility(View.GONE);


    }

    private void initializeData() {
        llPromos = findViewById(R.id.llPromoCodeView);
        llCards = findViewById(R.id.llCards);
        tvHeading = findViewById(com.gokada.userapp.R.id.tvHeading);
        tvHeaderOption = findViewById(R.id.tvHeaderOption);
        tvNoPaymentCardFound = findViewById(R.id.tvNoPaymentCardFound);
        tvNoPromoGiftFound = findViewById(R.id.tvNoPromoGiftFound);
        ivAddPaymentOptions = findViewById(R.id.ivAddPaymentOptions);
        rvPaymentCardList = findViewById(R.id.rvPaymentCardList);
        rvPromotionsList = findViewById(R.id.promosRV);
        View divider = findViewById(R.id.vPromos);

        rvPaymentCardList.setLayoutManager(new LinearLayoutManager(this));
        rvPromotionsList.setLayoutManager(new LinearLayoutManager(this));

        rvPaymentCardList.setNestedScrollingEnabled(false);
        rvPromotionsList.setNestedScrollingEnabled(false);

        // Both lists start hidden and are shown only once a fetch or showPaymentMethods finds rows
        // to display.
        rvPaymentCardList.setVisibility(View.GONE);
        rvPromotionsList.setVisibility(View.GONE);
        // This first adapter draws the rows from the intent; fetchMerchantCards replaces it when
        // the server answers.
        paymentListAdapter = new PaymentListAdapter(this, paymentList, fromCustomerWallet, userData, walletBalance, valueEnabledPayment);
        // Promos start from those already stored in userData until getPromo or apply swaps in a
        // server result.
        promosAdapter = new PromosAdapter(this, userData.getData().getVendorPromos().getPromos());

        rvPaymentCardList.setAdapter(paymentListAdapter);
        rvPromotionsList.setAdapter(promosAdapter);
        divider.setVisibility(fromCustomerWallet ? View.GONE : View.VISIBLE);

        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), ivAddPaymentOptions, findViewById(R.id.tvAddAnotherPromo));

    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {
            case com.gokada.userapp.R.id.ibBack:
                finish();
                break;
            case R.id.ivAddPaymentOptions:
                if (!Utils.internetCheck(this)) {
                    new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
                    return;
                }
                // Once a built-in option is listed, the add-card page is not opened.
                if (isDefaultPaymentMethod) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "card_added");
                Dependencies.mFirebaseAnalytics.logEvent("card_added", bundle);
                // Returning from this web page runs onResume again, which reloads the cards so a
                // newly added one appears.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url_webview", addPaymentURL);
                intent.putExtra("header_webview", getString(R.string.add_card));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.tvAddAnotherPromo:
                Utils.showGenericDialog(this, true);
                Bundle bundles = new Bundle();
                bundles.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_added");
                Dependencies.mFirebaseAnalytics.logEvent("promo_added", bundles);
                break;
            // Retry repeats the card request.
            case R.id.tvRetry:
                fetchMerchantCards();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume, so the lists refresh after returning from another screen. When
        // the user's payment value is cash, no cards are requested and, unless the screen was
        // opened from the wallet, the card section is swapped for the empty message.
        if (Utils.getValuePayment(userData) != Constants.PaymentValue.CASH.value) {
            fetchMerchantCards();
            // Called right away with the current list and again when the request finishes, so the
            // built-in options show without waiting for the server.
            showPaymentMethods();
        } else {
            if (!fromCustomerWallet) {
                llCards.setVisibility(View.GONE);
                tvNoPaymentCardFound.setVisibility(View.VISIBLE);
            }
        }

        if (AppConfig.getConfig(this).getIsPromoRequired() && !fromCustomerWallet) {
            getPromo();
        }
    }

    private void fetchMerchantCards() {

        // The payment method value is sent along so the server can answer for that method.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("payment_method", valueEnabledPayment)
                .build();
        RestClient.getApiInterface(this).fetchMerchantCards(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        PaymentMethods fetchedMethods = new PaymentMethods();
                        try {
                            // The response body is read as an array of Datum rows.
                            Datum[] paymentMethodData = baseModel.toResponseModel(Datum[].class);
                            fetchedMethods.setData(new ArrayList<>(Arrays.asList(paymentMethodData)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showPaymentMethods();
                        }
                        if (fetchedMethods.getData().size() == 0) {
                            rvPaymentCardList.setVisibility(View.GONE);
                            tvNoPaymentCardFound.setVisibility(View.VISIBLE);
                        } else {
                            rvPaymentCardList.setVisibility(View.VISIBLE);
                            tvNoPaymentCardFound.setVisibility(View.GONE);
                        }
                        // The new list replaces paymentList and gets its own adapter before
                        // showPaymentMethods runs. That order matters because showPaymentMethods
                        // edits paymentList in place and notifies the adapter held in the field,
                        // and this keeps the two in step.
                        paymentMethods = fetchedMethods;
                        paymentList = paymentMethods.getData();
                        paymentListAdapter = new PaymentListAdapter(mActivity, paymentList, fromCustomerWallet, userData, walletBalance, valueEnabledPayment);
                        rvPaymentCardList.setAdapter(paymentListAdapter);
                        // The button text depends on the fetched list before built-in rows are
                        // added: any saved card gives the add-another text, and none gives the
                        // add-a-card text.
                        ivAddPaymentOptions.setText(getString(paymentList.size() > 0 ? R.string.add_another_method : R.string.add_a_card));
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
                        showPaymentMethods();
                    }

                    @Override
                    public void failure(APIError error) {
                        // On failure the built-in options are still listed, on top of the previous
                        // rows.
                        showPaymentMethods();
                    }
                });
    }


    private void getPromo() {
        CommonParams.Builder builder = new CommonParams.Builder();

        // Only the first form setting is used, so userData must hold at least one.
        builder.add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(mActivity))
                .add("app_version", Dependencies.getAppVersionCode(mActivity))
                .add("app_device_type", Dependencies.getDeviceType(this));

        Call<BaseModel> call = RestClient.getApiInterface(mActivity).getPromo(builder.build().getMap());

        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(final BaseModel baseModel) {

                ApplyPromo applyPromo = new ApplyPromo();
                try {
                    applyPromo.setData(baseModel.toResponseModel(VendorPromos.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (promoList.size() > 0) {
                    promoList.clear();
                }
                // Promos and coupons are merged into one list, with the coupons appended after the
                // promos in the list the reply supplies, and the adapter is rebuilt over it.
                promoList = applyPromo.getData().getPromos();
                promoList.addAll(applyPromo.getData().getCoupons());
                promosAdapter = new PromosAdapter(PaymentMethodActivity.this, promoList);
                rvPromotionsList.setAdapter(promosAdapter);
                rvPromotionsList.setVisibility(View.VISIBLE);
                tvNoPromoGiftFound.setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);

            }

            @Override
            public void failure(APIError error) {
                // On failure the promo list is hidden and the empty message is shown instead.
                rvPromotionsList.setVisibility(View.GONE);
                tvNoPromoGiftFound.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        });
    }

    /**
     * Sends the given code with the same identity fields as getPromo. The reply is read as the
     * full promo and coupon set, which replaces the one stored in userData.
     */
    public void apply(String appliedPromoCode) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("promo_code", appliedPromoCode)
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(mActivity))
                .add("app_version", Dependencies.getAppVersionCode(mActivity))
                .add("app_device_type", Dependencies.getDeviceType(this));

        Call<BaseModel> call = RestClient.getApiInterface(mActivity).applyPromo(builder.build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(final BaseModel baseModel) {
                ApplyPromo applyPromo = new ApplyPromo();
                try {
                    applyPromo.setData(baseModel.toResponseModel(VendorPromos.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stored list is emptied and then replaced by the reply's promos with its
                // coupons appended, so userData and the new adapter share the updated list.
                if (userData.getData().getVendorPromos().getPromos().size() > 0) {
                    userData.getData().getVendorPromos().getPromos().clear();
                }
                userData.getData().getVendorPromos().setPromos(applyPromo.getData().getPromos());
                userData.getData().getVendorPromos().getPromos().addAll(applyPromo.getData().getCoupons());
                promosAdapter = new PromosAdapter(PaymentMethodActivity.this, userData.getData().getVendorPromos().getPromos());
                rvPromotionsList.setAdapter(promosAdapter);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
            }

            @Override
            public void failure(APIError error) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        });
    }

    // Appends the enabled built-in options (cash, Cardnet, wallet) to the card list
    private void showPaymentMethods() {
        // The built-in rows (no card id) that an earlier call appended at the end are removed
        // first, so each option is listed once however often this runs.
        for (int i = paymentList.size() - 1; i >= 0 && paymentList.get(i).getCardId() == null; i--)
            paymentList.remove(i);
        // While a payment is pending, no built-in option is added and only the server cards
        // remain. As an example of the trim above, [card 5, cash, wallet] is cut to [card 5]
        // first, so a second call rebuilds the same list.
        if (!isPendingPayment) {
            // Each payment method of the first form setting adds at most one row. Cash and card
            // rows need the method to be enabled and carry the method's own value. A wallet row
            // instead needs the customer wallet switched on in the app config and an existing
            // wallet, whatever the method's enabled flag says.
            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                if ((userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CASH.value)
                        &&
                        (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1)) {
                    Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                    paymentList.add(datum);
                    rvPaymentCardList.setVisibility(View.VISIBLE);
                    tvNoPaymentCardFound.setVisibility(View.GONE);
                    isDefaultPaymentMethod = true;

                }
                if ((userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CARD.value)
                        &&
                        (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1)) {
                    Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.Cardnet));
                    paymentList.add(datum);
                    rvPaymentCardList.setVisibility(View.VISIBLE);
                    tvNoPaymentCardFound.setVisibility(View.GONE);
                    isDefaultPaymentMethod = true;

                }

                if (AppConfig.getCustomerWallet(mActivity) == 1 && (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.WALLET.value) && (userData.getData().getIsWalletExist() == 1)) {
                    Datum datum = new Datum(Constants.PaymentValue.WALLET.value, getString(R.string.continue_with_wallet));
                    paymentList.add(datum);
                    rvPaymentCardList.setVisibility(View.VISIBLE);
                    tvNoPaymentCardFound.setVisibility(View.GONE);
                    isDefaultPaymentMethod = true;

                }

            }
        }
        // The adapter draws paymentList directly, so one notify covers both the trim and the
        // appended rows.
        paymentListAdapter.notifyDataSetChanged();
    }
}
