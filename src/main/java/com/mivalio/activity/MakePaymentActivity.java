package com.mivalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.adapters.PromosAdapter;
import com.mivalio.appdata.APIFieldKeys;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.applyPromo.ApplyPromo;
import com.mivalio.models.billbreakdown.BillBreakDowns;
import com.mivalio.models.billbreakdown.Data;
import com.mivalio.models.createBookingData.CreateBookingResponse;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.paystack.paystackreference.PaystackReference;
import com.mivalio.models.pricing.CustomPricing;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.Promos;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.models.userdata.VendorPromos;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.TextViewStrikeThrough;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * This class is responsible for making payments by selecting a saved card or another payment method,
 * with optional promo codes and tips
 */
public class MakePaymentActivity extends BaseActivity implements View.OnClickListener, Keys.Extras, APIFieldKeys, Keys.MetaDataKeys {
    /**
     * Static, so the last fetched breakdown is held at class level rather than per screen. It
     * stays null until the first getBillBreakdowns reply is stored, which is why the pay click,
     * updateCustomFieldKeys and updateHashMapPromoCode check it for null before they read totals
     * from it.
     */
    private static BillBreakDowns billBreakDown;
    private RecyclerView rvPaymentCardList;
    private TextView ivAddPaymentOptions;
    private TextView tvAmountPrice, tvNoPaymentCardFound;
    private TextViewStrikeThrough tvInitialAmount;
    /**
     * The visibility of llBillChild doubles as the expanded or collapsed state of the bill.
     * setActionTexts and setInitialAmountCrosed read it to decide whether the header shows an
     * amount and whether the struck-out initial amount is visible.
     */
    private LinearLayout llPromoCodeView, llPromoChild, llAddTipView, llBillChild;
    private TextView tvTollCharge, tvTollChargeVal;
    private RecyclerView promosRV;
    /**
     * Holds the promos followed by the coupons from the last getPromo or apply reply. It is
     * cleared and refilled in place, and each new PromosAdapter is built on this same list object.
     */
    private List<Promos> promoList = new ArrayList<>();
    private TextView tvTip1, tvTip2, tvTip3, tvTipOther, tvBillHeader, tvBillAction;
    private TextView tvSubTotal, tvTotal, tvVat, tvTip, tvDiscount,tvCreditUsed, tvServiceTax;
    private TextView vatTextTV, serviceTaxTextTV;
    private RelativeLayout rlBillHeader, rlVat, rlTip, rlDiscount,rlCreditUsed, rlServiceTax;
    private RelativeLayout rlTollCharge;
    private PromosAdapter promosAdapter;
    /**
     * Selection state of the four tip chips. The select and unselect helpers keep these flags in
     * step with the chip colours, and onClick passes the current flag so that a second tap on a
     * selected chip clears the tip instead of selecting it again.
     */
    private boolean isTip1Selected, isTip2Selected, isTip3Selected, isTipOtherSelected;
    /**
     * isCardSelected gates the pay button together with adapterPos. isStripeAuthRequired is set
     * only after a successful StripeWebviewActivity result, and it makes each confirm method skip
     * its dialog and submit directly when the pay button is clicked again from code.
     */
    private boolean isCardSelected, isStripeAuthRequired;
    /**
     * Four comma-separated entries from AppConfig.getTipValues. After split the first entry can
     * still carry a leading '[' and the last a trailing ']', so both are stripped before they are
     * parsed.
     */
    private List<String> tipDefaultValues;
    /**
     * Payment options shown by PaymentListAdapter. adapterPos indexes into this list, so every
     * submit method reads the chosen option as paymentList.get(adapterPos) and needs a current
     * selection.
     */
    private List<Datum> paymentList;
    private PaymentListAdapter mAdapter;
    private CustomPricing mCustomPricing;
    /**
     * Passed on unchanged into the original_amount custom field by updateCustomFieldKeys.
     */
    private String originalAmount;
    private String currentFleetId;
    /**
     * addPaymentURL is built once in getBundleExtras for the add-card web view. selectedCardId
     * comes in through setSelectedCardId and decides which option setPaymentAdapter marks as
     * selected.
     */
    private String addPaymentURL, selectedCardId;
    private String dropAddress;
    /**
     * Copy of the pay button label taken after each bill breakdown reply, before a zero amount
     * replaces the label with the continue-for-free text.
     */
    private String paybleAmount;
    /**
     * Payment method value from the VALUE_PAYMENT extra, 0 when the extra is absent.
     * fetchMerchantCards compares it with CASH, WALLET and CARD to decide whether to build the
     * options locally, and otherwise sends it as payment_method when it fetches cards.
     */
    private long valueEnabledPayment;

    /**
     * Request bodies handed in by the caller: hashMapTask for vendor tasks, hashMapTaxiTask for
     * taxi bookings and hashMapFareEstimate for the fare estimate; each is null when its extra is
     * missing. stringHashMap holds the query parameters parsed from the authentication return URL.
     */
    private HashMap<String, String> hashMapTask, hashMapTaxiTask, hashMapFareEstimate, stringHashMap;
    /**
     * Fare estimate data. getTollSum and getAmountRangeInTaxiCase read it, and every successful
     * fareEstimate reply replaces it.
     */
    private SendPaymentForTask sendPayment;

    /**
     * While true, the next breakdown's payable amount is captured as initialAmount. It flips to
     * false after the first capture, so later promo or tip changes are compared against that first
     * figure.
     */
    private boolean setInitialAmount = true;
    private double initialAmount;

    private String selectedPromoCode, stripeAuthData;
    /**
     * amount is the base figure sent to the bill breakdown: the pending amount or the
     * custom-pricing total fare. tip and selectedTipPercent both get the chosen tip value, and
     * getSelectedTip picks one of them by tip type. currencyMultiplier scales the purchase event
     * value and is 0 when its extra is missing.
     */
    private double amount, tip = 0, selectedTipPercent = 0, currencyMultiplier;
    private Category categoryDetail;
    /**
     * Set from the add-card result extra in onActivityResult.
     */
    private boolean hitFetchMerchantCard = false;
    private UserData userData;
    /**
     * Boxed so that null means no promo. The branches that write promo_id and access_id into the
     * request maps depend on which of these two ids are null.
     */
    private Integer benefitType, promoID, accessID;
    private Double promoValue, dropLatitude, dropLongitude;
    /**
     * Index of the selected option in paymentList, null until one is chosen. onActivityResult
     * resets it to null before the cards are fetched again, so the rebuilt list picks its
     * selection afresh.
     */
    private Integer adapterPos;
    private boolean isScheduledBooking = false;
    private boolean isPendingPayment = false;
    private boolean isRepeatTask = false;
    /**
     * Set when FavLocationActivity returns a drop location, so a successful taxi booking logs that
     * the drop location was added from this screen.
     */
    private boolean dropLocationAddedFromPayment;
    private RepeatTaskModel repeatTaskModel;
    /**
     * Written into the Delivery_Count custom field by updateCustomFieldKeys; it is 0 when the
     * extra is missing.
     */
    private int numberOfDeliveries;
    /**
     * The discount as a string, taken from a bill breakdown or fare estimate reply and written
     * into the discount custom fields of non-taxi builds.
     */
    private String availableDiscount;


    /**
     * The order of steps matters. The extras must be read before initializeData and setData,
     * because setData reads mCustomPricing or the pending amount from userData, and getPromo,
     * getBillBreakdowns and fetchMerchantCards all build their requests from userData. Taxi builds
     * skip the first bill breakdown and show a fare estimate range in the header instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        mActivity = this;
        getBundleExtras();
        initializeData();
        setData();
        getPromo();
        setTipDefaultValues();
        if (!Utils.isTaxiApp())
            getBillBreakdowns(null, null, null);
        hippoNotificationHandle();
        fetchMerchantCards();

        // Logs an initiated-checkout event through the base activity's event helper, with empty
        // currency and revenue values.
        Bundle params = new Bundle();
        params.putString("fb_currency", "");
        params.putString("revenue", "");

        logFacebookEvent("fb_mobile_initiated_checkout", params);
    }

    /**
     * Reads everything the launching screen passed in. The unchecked casts expect the serializable
     * maps to be HashMap<String,String>. Extras missing from a non-null bundle come back as null
     * or the given defaults, for example currencyMultiplier 0, valueEnabledPayment 0 and
     * isScheduledBooking false.
     */
    @SuppressWarnings("unchecked")
    private void getBundleExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            hashMapFareEstimate = (HashMap<String, String>) bundle.getSerializable("fare_estimate_builder");
            hashMapTaxiTask = (HashMap<String, String>) bundle.getSerializable("create_task_builder");
            hashMapTask = (HashMap<String, String>) bundle.getSerializable(CheckOutActivity.class.getName());
            categoryDetail = (Category) bundle.getSerializable("categoryDetail");
            isScheduledBooking = bundle.getBoolean("is_scheduled_booking", false);
            sendPayment = bundle.getParcelable("send_payment");
            currentFleetId = getIntent().getStringExtra("fleet_id");
            valueEnabledPayment = getIntent().getLongExtra("VALUE_PAYMENT", 0);
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
            isPendingPayment = getIntent().getBooleanExtra("is_pending_payment", false);
            numberOfDeliveries = getIntent().getIntExtra("numberOfDeliveries", 0);
            currencyMultiplier = getIntent().getDoubleExtra("currencyMultiplier", 0);
            originalAmount = getIntent().getStringExtra("original_amount");
            mCustomPricing = bundle.getParcelable("custom_pricing");


        }
        addPaymentURL = Config.getServerUrl(mActivity) + "add_cards_view"
                + "?" + "access_token" + "=" + Dependencies.getAccessToken(mActivity)
                + "&" + "app_device_type" + "=" + Dependencies.getDeviceType(MakePaymentActivity.this)
                + "&" + "client_email" + "=" + Uri.encode(userData.getData().getVendorDetails().getEmail());

        // The repeat-task settings come from the same bundle. repeatTaskModel is used only when
        // isRepeatTask is true, through getRecurringTaskMap.
        isRepeatTask = bundle.getBoolean("is_repeat_task", false);
        repeatTaskModel = bundle.getParcelable("repeat_task_model");
    }

    /**
     * Pending payments never show the promo section; in other cases it follows the promo-required
     * flag. The tip section changes here only when tips are required, so in other cases it keeps
     * whatever visibility the layout or setTipDefaultValues gives it.
     */
    private void setUI() {
        if (isPendingPayment)
            llPromoCodeView.setVisibility(View.GONE);
        else
            llPromoCodeView.setVisibility(AppConfig.getConfig(mActivity).getIsPromoRequired() ? View.VISIBLE : View.GONE);

        if (AppConfig.isTipRequired(mActivity)) {
            if (AppConfig.isTipLocation(mActivity))
                llAddTipView.setVisibility(View.VISIBLE);
            else
                llAddTipView.setVisibility(View.GONE);
        }
    }

    /**
     * The first payable amount passed in is kept as initialAmount. When a later breakdown is
     * lower, for example 120.0 first and 100.0 after a promo, the 120.0 is shown struck through,
     * but only while the bill details are collapsed; an equal or higher amount hides it.
     */
    private void setInitialAmountCrosed(BillBreakDowns billBreakDown) {
        if (setInitialAmount) {
            initialAmount = billBreakDown.getData().getPaybleAmount();
            setInitialAmount = false;
        }
        if (initialAmount > billBreakDown.getData().getPaybleAmount()) {
            if (llBillChild.getVisibility() == View.VISIBLE)
                tvInitialAmount.setVisibility(View.GONE);
            else
                tvInitialAmount.setVisibility(View.VISIBLE);

            // The struck-out amount uses one decimal place, so 120.456 shows as 120.5, unlike the
            // two-decimal amounts in the bill rows.
            tvInitialAmount.setText(String.format("%s%s", Utils.getCurrencyCode(), String.format("%.1f", initialAmount)));
        } else {
            tvInitialAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the four chips from the configured list only when it has exactly four entries; any
     * other count, or a null setting, hides the tip section. Tip type 0 puts the currency code in
     * front, so "[5,10,15,20]" shows the code followed by 5.0, 10.0, 15.0 and 20.0. Type 1 adds a
     * "%" after the number instead. Any other type leaves the chip texts as they are.
     */
    private void setTipDefaultValues() {
        if (AppConfig.getTipValues(this) != null) {
            tipDefaultValues = Arrays.asList(AppConfig.getTipValues(this).split(","));
            if (tipDefaultValues.size() == 4) {
                if (AppConfig.getTipType(mActivity) == 0) {
                    // After split, the first entry keeps the '[' and the last keeps the ']', which
                    // is why only those two get a replace before Double.parseDouble. A non-numeric
                    // entry throws NumberFormatException.
                    tvTip1.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(0).replace("[", "")));
                    tvTip2.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(1)));
                    tvTip3.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(2)));
                    tvTipOther.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(3).replace("]", "")));

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_amount");
                    Dependencies.mFirebaseAnalytics.logEvent("tip_type_amount", params);
                } else if (AppConfig.getTipType(mActivity) == 1) {
                    tvTip1.setText(Double.parseDouble(tipDefaultValues.get(0).replace("[", "")) + "%");
                    tvTip2.setText(Double.parseDouble(tipDefaultValues.get(1)) + "%");
                    tvTip3.setText(Double.parseDouble(tipDefaultValues.get(2)) + "%");
                    tvTipOther.setText(Double.parseDouble(tipDefaultValues.get(3).replace("]", "")) + "%");

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_percentage");
                    Dependencies.mFirebaseAnalytics.logEvent("tip_type_percentage", params);
                }
            } else {
                llAddTipView.setVisibility(View.GONE);
            }
        } else {
            llAddTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the chosen promo in the fare-estimate request and refreshes the promo fields in the
     * task maps. A new estimate is requested only when custom pricing exists. Both values are
     * written with + "", so a null benefit type or value is stored as the text "null".
     */
    public void setBenefitTypePromoValueToHashmapFareEstimate(final Integer benefitType, final Double promoValue, String selectedPromoCode) {

        hashMapFareEstimate.put("promo_value", promoValue + "");
        hashMapFareEstimate.put("benefit_type", benefitType + "");
        this.selectedPromoCode = selectedPromoCode;

        updateHashMapPromoCode();

        if (mCustomPricing != null)
            fareEstimate(false);
    }

    /**
     * Records the ids of the chosen promo for the submit methods, refreshes the header action text
     * and redraws the promo list.
     */
    public void setPromoIDnAccessID(Integer id, Integer promoId) {
        accessID = id;
        promoID = promoId;
        setActionTexts();
        promosAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a manually entered tip. It writes the value on the "other" chip in the current tip
     * format, selects only that chip, then refreshes the bill (non-taxi) or the taxi map's tip
     * fields. A zero tip still selects the chip but does not touch a tip_amount that is already in
     * the taxi map.
     */
    public void notifyTip(double tip) {
        this.tip = tip;
        selectedTipPercent = tip;

        if (AppConfig.getTipType(mActivity) == 0) {
            tvTipOther.setText(Utils.getCurrencyCode() + tip);
        } else if (AppConfig.getTipType(mActivity) == 1) {
            tvTipOther.setText(tip + "%");
        }
        unSelectTip1();
        unSelectTip2();
        unSelectTip3();
        selectTipOther();

        if (!Utils.isTaxiApp()) {
            getBillBreakdowns(benefitType, promoValue, selectedPromoCode);
        }

        if (Utils.isTaxiApp()) {
            if (this.tip != 0) {
                hashMapTaxiTask.put("tip_amount", String.format("%s", this.tip));
                hashMapTaxiTask.put("tip_type", String.format("%s", AppConfig.getTipType(mActivity)));
            }
        }
        updateHashMapPromoCode();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_payment");
        Dependencies.mFirebaseAnalytics.logEvent("tip_applied_payment", params);
    }

    /**
     * fetches the bill breakdown for the current amount, promo and tip
     */
    public void getBillBreakdowns(Integer benefitType, Double promoValue, String selectedPromoCode) {
        // The promo arguments overwrite the stored promo fields, so a call with nulls, as in
        // onCreate, also drops the promo from later breakdown requests. The tip handlers pass the
        // stored values back in so the promo is kept.
        this.selectedPromoCode = selectedPromoCode;
        this.benefitType = benefitType;
        this.promoValue = promoValue;
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("benefit_type", this.benefitType)
                .add("promo_value", this.promoValue)
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("amount", amount)
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId());
        // toll_charge goes out only when tolls are enabled, custom pricing exists and the summed
        // tolls are non-zero. getTollSum reads the toll list of sendPayment.
        if (AppConfig.getConfig(this).isTollEnabled()) {
            if (mCustomPricing != null) {
                Double sum = getTollSum();
                if (sum != 0.0) {
                    builder.add("toll_charge", sum);
                }
            }
        }

        // Adds the coordinates of the stored job when there is one.
        if (Dependencies.getJobDetails(this) != null) {
            JobDetails jobDetails = Dependencies.getJobDetails(this);
            builder.add("latitude", jobDetails.getLatitude());
            builder.add("longitude", jobDetails.getLongitude());
        }

        // getSelectedTip gives the amount or the percentage according to the tip type. For
        // example, tip type 1 with the 10 chip selected sends tip_amount 10.0 and tip_type 1; a
        // zero tip sends neither field.
        if (getSelectedTip() != 0) {
            builder.add("tip_amount", getSelectedTip());
            builder.add("tip_type", AppConfig.getTipType(mActivity));
        }

        // The call is queued asynchronously, and the screen changes only in the callbacks built by
        // getBillBreakdownResolver.
        RestClient.getApiInterface(this).getBillBreakDown(builder.build().getMap()).enqueue(getBillBreakdownResolver());

    }

    /**
     * Builds the callback for bill breakdown calls. On success it stores the reply in the static
     * billBreakDown, sets the pay label and the struck-out initial amount, fills the bill rows,
     * expands the bill, then pushes the new totals into the request maps.
     */
    private ResponseResolver<BaseModel> getBillBreakdownResolver() {
        return new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                tvAmountPrice.setVisibility(View.VISIBLE);
                BillBreakDowns billBreakDowns = new BillBreakDowns();
                try {
                    // Converts the generic reply into the breakdown Data model.
                    billBreakDowns.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                availableDiscount = String.valueOf(billBreakDowns.getData().getDiscount());
                // The static field is assigned before the label branch below because the
                // pending-payment label reads billBreakDown, not the local copy.
                MakePaymentActivity.billBreakDown = billBreakDowns;

                // For amount-type tips the server's tip replaces the local one, so later task
                // submissions send the value the bill used. Percentage tips keep the chosen
                // percent.
                if (AppConfig.getTipType(mActivity) == 0)
                    tip = billBreakDowns.getData().getTip();
                if (Utils.isTaxiApp()) {
                    tvAmountPrice.setText(getString(R.string.book));
                } else {
                    // Pending payments show the actual amount; other payments show the payable
                    // amount. A payable of 42.5, for example, gives the pay text, a space, the
                    // currency code and 42.5 as formatted by convertToTwoDecimal.
                    if (isPendingPayment) {
                        tvAmountPrice.setText(getString(R.string.pay) + " " + Utils.getCurrencyCode() + Utils
                                .convertToTwoDecimal(billBreakDown.getData().getActualAmount()));
                    } else
                        tvAmountPrice.setText(getString(R.string.pay) + " " + Utils.getCurrencyCode() + Utils
                                .convertToTwoDecimal(billBreakDowns.getData().getPaybleAmount()));
                    setInitialAmountCrosed(billBreakDowns);
                }
                // Saves the label before the zero check below can replace it with the
                // continue-for-free text.
                paybleAmount = tvAmountPrice.getText().toString();

                if (billBreakDowns.getData().getPaybleAmount() == 0.0)
                    tvAmountPrice.setText(getString(R.string.continue_for_free));


                // setBillBreakDowns reads the static field, so it has to run after the assignment
                // above.
                setBillBreakDowns();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                // The bill is expanded after every reply, so setActionTexts, reading this
                // visibility later, leaves the header amount blank.
                llBillChild.setVisibility(View.VISIBLE);

                // Runs last so that the totalFare, subTotal and discount custom fields take their
                // values from this reply.
                updateHashMapPromoCode();
            }

            @Override
            public void failure(APIError error) {
                tvAmountPrice.setVisibility(View.VISIBLE);
                // A 400 status whose message matches the no-data text is dropped silently; every
                // other failure message appears in an alert.
                if (error.getStatusCode() == 400 && error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message))) {
                } else {
                    new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                }

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        };
    }

    /**
     * Copies every figure of the static billBreakDown into the bill rows. Credit, discount,
     * service tax, VAT and tip rows are hidden when their value is zero, and pending payments
     * always hide service tax and VAT and use the actual amount as the total. It is called only
     * from the success callback, after billBreakDown is assigned.
     */
    private void setBillBreakDowns() {

        // %s%s%% joins the label and the percentage and adds a literal percent sign, so a label
        // "VAT " with 7.5 gives "VAT 7.5%"; any space comes from the string resource.
        serviceTaxTextTV.setText(String.format("%s%s%%", getString(R.string.service_tax), billBreakDown.getData().getDefaultServiceTax()));
        vatTextTV.setText(String.format("%s%s%%", getString(R.string.vat), billBreakDown.getData().getDefaultVatPercentage()));

        tvServiceTax.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils
                .convertToTwoDecimal(billBreakDown.getData().getServiceTax())));

        tvVat.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(billBreakDown.getData().getVat())));
        tvTip.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(billBreakDown.getData().getTip())));
        tvSubTotal.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(billBreakDown.getData().getActualAmount())));
        if (isPendingPayment) {
            tvTotal.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(billBreakDown.getData().getActualAmount())));
        } else
            tvTotal.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount())));
        if (isPendingPayment) {
            tvBillAction.setText(String.format("%s%s", Utils.getCurrencyCode(),
                    Utils.convertToTwoDecimal(billBreakDown.getData().getActualAmount())));
        } else
            tvBillAction.setText(String.format("%s%s", Utils.getCurrencyCode(),
                    Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount())));


        tvTollCharge.setText(getString(R.string.toll_charge));

        if (billBreakDown.getData().getCreditUsed() == 0.0) {
            rlCreditUsed.setVisibility(View.GONE);
        } else {
            rlCreditUsed.setVisibility(View.VISIBLE);
            // Credit used and discount get a "- " prefix so they read as deductions from the
            // total.
            tvCreditUsed.setText(String.format("- %s%s", Utils.getCurrencyCode(), Utils
                    .convertToTwoDecimal(billBreakDown.getData().getCreditUsed())));
        }

        if (billBreakDown.getData().getDiscount() == 0.0) {
            rlDiscount.setVisibility(View.GONE);
        } else {
            rlDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(String.format("- %s%s", Utils.getCurrencyCode(), Utils
                    .convertToTwoDecimal(billBreakDown.getData().getDiscount())));
        }

        if (isPendingPayment)
            rlServiceTax.setVisibility(View.GONE);
        else
            rlServiceTax.setVisibility(billBreakDown.getData().getServiceTax() == 0.0 ? View.GONE : View.VISIBLE);

        if (isPendingPayment)
            rlVat.setVisibility(View.GONE);
        else
            rlVat.setVisibility(billBreakDown.getData().getVat() == 0.0 ? View.GONE : View.VISIBLE);

        rlTip.setVisibility(billBreakDown.getData().getTip() == 0.0 ? View.GONE : View.VISIBLE);


        // Non-taxi builds refresh the header action text, which stays blank while the bill is
        // expanded.
        if (!Utils.isTaxiApp())
            setActionTexts();

        // The toll row is shown only when the summed tolls are non-zero. This method only ever
        // makes the row visible and never hides it again.
        if (AppConfig.getConfig(this).isTollEnabled()) {
            if (mCustomPricing != null) {
                Double sum = getTollSum();
                if (sum != 0.0) {
                    rlTollCharge.setVisibility(View.VISIBLE);
                    tvTollChargeVal.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(getTollSum())));
                }

            }
        }
    }

    /**
     * initializing activity data
     */
    private void initializeData() {
        // Binds every view and registers this activity as click listener for the tappable ones.
        // setUI then sets the promo and tip visibility from the configuration, and the add-payment
        // button starts hidden.
        rvPaymentCardList = findViewById(R.id.rvPaymentCardList);
        TextView tvHeading = findViewById(com.gokada.userapp.R.id.tvHeading);
        TextView tvAddTip = findViewById(R.id.tvAddTip);
        ivAddPaymentOptions = findViewById(R.id.ivAddPaymentOptions);
        rvPaymentCardList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvPaymentCardList.setNestedScrollingEnabled(false);
        tvAmountPrice = findViewById(R.id.tvAmountPrice);
        tvNoPaymentCardFound = findViewById(R.id.tvNoPaymentCardFound);
        tvInitialAmount = findViewById(R.id.tvInitialAmount);
        //promo code views
        llPromoCodeView = findViewById(R.id.llPromoCodeView);
        promosRV = findViewById(R.id.promosRV);
        promosRV.setLayoutManager(new LinearLayoutManager(mActivity));
        promosRV.setNestedScrollingEnabled(false);
        llPromoChild = findViewById(R.id.llPromoChild);
        llAddTipView = findViewById(R.id.llAddTipView);

        tvTip1 = findViewById(R.id.tvTip1);
        tvTip2 = findViewById(R.id.tvTip2);
        tvTip3 = findViewById(R.id.tvTip3);
        tvTipOther = findViewById(R.id.tvTipOther);
        tvAddTip.setText(getString(R.string.enter_tip_manually));

        tvBillAction = findViewById(R.id.tvBillAction);
        tvBillHeader = findViewById(R.id.tvBillHeader);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        tvVat = findViewById(R.id.tvVat);
        tvTip = findViewById(R.id.tvTip);
        vatTextTV = findViewById(R.id.vatTextTV);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvCreditUsed = findViewById(R.id.tvCreditUsed);
        tvServiceTax = findViewById(R.id.tvServiceTax);
        serviceTaxTextTV = findViewById(R.id.serviceTaxTextTV);
        tvTotal = findViewById(R.id.tvTotal);
        llBillChild = findViewById(R.id.llBillChild);
        rlBillHeader = findViewById(R.id.rlBillHeader);
        rlVat = findViewById(R.id.rlVat);
        rlTip = findViewById(R.id.rlTip);
        rlDiscount = findViewById(R.id.rlDiscount);
        rlCreditUsed = findViewById(R.id.rlCreditUsed);
        rlServiceTax = findViewById(R.id.rlServiceTax);

        //toll charge views
        tvTollCharge = findViewById(R.id.tvTollCharge);
        tvTollChargeVal = findViewById(R.id.tvTollChargeVal);

        rlTollCharge = findViewById(R.id.rlTollCharge);


        // All tap handling goes through onClick, and the views listed here are the cases it
        // switches on.
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), ivAddPaymentOptions, tvAmountPrice, findViewById(R.id.rlPromoHeader),
                tvBillHeader, findViewById(R.id.tvAddAnotherPromo), tvTip1, tvTip2, tvTip3, tvTipOther, tvAddTip);

        setUI();

        tvHeading.setText(getString(R.string.payment));
        ivAddPaymentOptions.setVisibility(View.GONE);
    }

    /**
     * Sets the text on the right of the bill header. Non-taxi builds show nothing while the bill
     * is expanded, otherwise the pending actual amount or the payable amount. Taxi builds show a
     * prompt to add a drop location or the estimated fare range, and pending payments replace that
     * with the pending amount and make the header unclickable.
     */
    private void setActionTexts() {

        if (llPromoChild.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams paramsTip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsTip.setMargins(0, 12, 0, 12);
            paramsTip.addRule(RelativeLayout.ALIGN_PARENT_END);
            paramsTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            if (promoID == null) {
                RelativeLayout.LayoutParams paramsTip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsTip.addRule(RelativeLayout.ALIGN_PARENT_END);
                paramsTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsTip.setMargins(0, 12, 0, 12);
            } else {
                RelativeLayout.LayoutParams paramsTip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsTip.addRule(RelativeLayout.ALIGN_PARENT_END);
                paramsTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsTip.setMargins(0, 5, 0, 5);
            }
        }
        // The non-taxi branch reads the static billBreakDown, so it needs a breakdown reply first.
        if (!Utils.isTaxiApp()) {
            if (llBillChild.getVisibility() == View.VISIBLE) {
                tvBillAction.setText("");
            } else if (isPendingPayment) {
                tvBillAction.setText(Utils.getCurrencyCode()
                        + Utils.convertToTwoDecimal(billBreakDown.getData().getActualAmount()));
            } else {
                tvBillAction.setText(Utils.getCurrencyCode()
                        + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount()));
            }
        } else {
            // A drop address or a non-empty estimate range both lead to the estimated range in the
            // estimate colour. Only when both are missing does the header ask for a drop location,
            // in the accent colour.
            if (dropAddress == null || dropAddress.isEmpty()) {
                if (getAmountRangeInTaxiCase().isEmpty()) {
                    tvBillAction.setText(getString(R.string.add_drop_location));
                    tvBillHeader.setText(getString(R.string.fare_estimate));
                    tvBillAction.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tvBillAction.setText(getAmountRangeInTaxiCase());
                    tvBillHeader.setText(getString(R.string.estimated));
                    tvBillAction.setTextColor(getResources().getColor(R.color.colorEstimate));
                }
            } else {
                tvBillHeader.setText(getString(R.string.estimated));
                tvBillAction.setText(getAmountRangeInTaxiCase());
                tvBillAction.setTextColor(getResources().getColor(R.color.colorEstimate));
            }
            if (isPendingPayment) {
                tvBillHeader.setText(getString(R.string.pending_amount));
                // The pending amount uses one decimal place, so 12.345 shows as 12.3.
                tvBillAction.setText(String.format("%s%s", Utils.getCurrencyCode(), String.format("%.1f", amount)));
                tvBillHeader.setClickable(false);
            }
        }
    }

    /**
     * fetches available promo
     */
    private void getPromo() {

        // When promos are not required nothing is fetched, and llPromoChild and promosAdapter stay
        // as they were before.
        if (!(AppConfig.getConfig(this).getIsPromoRequired()))
            return;

        CommonParams.Builder builder = new CommonParams.Builder()
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this));
        RestClient.getApiInterface(this).getPromo(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true
                        , false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        ApplyPromo applyPromo = new ApplyPromo();
                        try {
                            applyPromo.setData(baseModel.toResponseModel(VendorPromos.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (promoList.size() > 0)
                            promoList.clear();
                        if (applyPromo.getData() != null) {
                            if (applyPromo.getData().getPromos() != null)
                                promoList.addAll(applyPromo.getData().getPromos());
                            if (applyPromo.getData().getCoupons() != null)
                                promoList.addAll(applyPromo.getData().getCoupons());
                        }
                        llPromoChild.setVisibility(promoList.isEmpty() ? View.GONE : View.VISIBLE);
                        promosAdapter = new PromosAdapter(MakePaymentActivity.this, promoList);
                        promosRV.setAdapter(promosAdapter);

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                    }

                    @Override
                    public void failure(APIError error) {
                        promoList.clear();

                        promosAdapter = new PromosAdapter(MakePaymentActivity.this, promoList);
                        promosRV.setAdapter(promosAdapter);
                        if (!error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message))) {
                            new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                        }
                        llPromoChild.setVisibility(promoList.isEmpty() ? View.GONE : View.VISIBLE);

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                    }
                });
    }


    /**
     * Every tap first passes the multiple-click guard, so quick repeated taps are dropped. The tip
     * chips pass their selection flag and index (0 to 3) to proceedToTipFunctionality. The pay
     * button needs a selected option; card payments with a non-zero payable amount then start a
     * gateway payment, and everything else goes to the pending, taxi, recurring or single-task
     * path.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.tvTipOther:
                proceedToTipFunctionality(tvTipOther, isTipOtherSelected, 3);
                break;
            case R.id.tvTip3:
                proceedToTipFunctionality(tvTip3, isTip3Selected, 2);
                break;
            case R.id.tvTip2:
                proceedToTipFunctionality(tvTip2, isTip2Selected, 1);
                break;
            case R.id.tvTip1:
                proceedToTipFunctionality(tvTip1, isTip1Selected, 0);
                break;
            case R.id.ivAddPaymentOptions:
                if (!Utils.internetCheck(mActivity)) {
                    new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                    return;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url_webview", addPaymentURL);
                intent.putExtra("header_webview", getString(R.string.add_card));
                // Request code 517 brings the add-card result back to onActivityResult, which
                // fetches the cards again.
                startActivityForResult(intent, 517);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "card_added");
                Dependencies.mFirebaseAnalytics.logEvent("card_added", params);

                break;
            case com.gokada.userapp.R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvAddTip:
                Utils.showGenericDialog(this, false);
                break;
            case R.id.tvAddAnotherPromo:
                Utils.showGenericDialog(this, true);
                break;
            case R.id.tvAmountPrice:
                // Both the flag and the index are required. Without them a snackbar asks the user
                // to select an option, or to add one first when the no-option text is showing.
                if (isCardSelected && adapterPos != null) {
                    if (!Utils.internetCheck(mActivity)) {
                        new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                        return;
                    }
                    // Only CARD payments with a known, non-zero payable amount go through the
                    // gateway first. A zero amount or a missing breakdown falls through to the
                    // direct submission below.
                    if (paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CARD.value && billBreakDown != null && billBreakDown.getData().getPaybleAmount() != 0) {
                        // The selected method goes into the task custom fields and the taxi pickup
                        // metadata before any request is made.
                        updateHashMapPaymentMethod();
                        CommonParams.Builder builder = new CommonParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(this))
                                .add("app_device_type", Dependencies.getDeviceType(this))
                                .add("currency_id", Utils.getCurrencyId())
                                .add("amount", (int) billBreakDown.getData().getPaybleAmount())
                                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                                .add("payment_method", paymentList.get(adapterPos).getPaymentMethod());
                        RestClient.getApiInterface(this).initiatePayment(builder.build().getMap())
                                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                                    @Override
                                    protected void success(BaseModel baseModel) {
                                        // A reply with data opens PaystackActivity with request
                                        // code 550, and its result submits the booking in
                                        // onActivityResult. A reply without data shows the
                                        // invalid-public-key message instead.
                                        PaystackReference paystackReference = new PaystackReference();
                                        paystackReference.setData(baseModel.toResponseModel(com.mivalio.models.paystack.paystackreference.Data.class));
                                        if (paystackReference.getData() != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable(UserData.class.getName(), userData);
                                            bundle.putParcelable("paystack_reference", paystackReference);
                                            bundle.putString("amount", billBreakDown.getData().getPaybleAmount() + "");
                                            Intent intent = new Intent(MakePaymentActivity.this, PaystackActivity.class);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 550);
                                        } else {
                                            Utils.snackBar(MakePaymentActivity.this, getString(R.string.invalid_public_key));
                                        }

                                    }

                                    @Override
                                    protected void failure(APIError error) {

                                    }
                                });
                    } else {
                        updateHashMapPaymentMethod();
                        // The checks run in this order: a pending payment first, then a taxi
                        // booking when the taxi map exists, then a recurring or single task, and
                        // those two need both custom pricing and a task map. When no case matches,
                        // the tap sends nothing.
                        if (isPendingPayment)
                            makePendingPayment(adapterPos);
                        else if (Utils.isTaxiApp() && hashMapTaxiTask != null) {
                            createBookingTaxi(adapterPos);
                        } else if (mCustomPricing != null) {
                            if (hashMapTask != null) {
                                if (isRepeatTask) {
                                    apiCreateRecurringTask();
                                } else {
                                    createTaskViaVendor(adapterPos);
                                }
                            }
                        }
                    }
                } else {
                    if (tvNoPaymentCardFound.getVisibility() == View.GONE) {
                        Utils.snackBar(mActivity, getString(R.string.please_select_a_payment_option), tvAmountPrice);
                    } else {
                        Utils.snackBar(mActivity, getString(R.string.please_add_a_payment_option_first), tvAmountPrice);
                    }
                }
                break;
            case R.id.tvBillHeader:
                // Non-taxi builds toggle the bill details and refresh the header text and the
                // struck-out amount, because both depend on whether the details are open. Taxi
                // builds open drop-location selection.
                if (!Utils.isTaxiApp()) {
                    if (llBillChild.getVisibility() == View.VISIBLE)
                        llBillChild.setVisibility(View.GONE);
                    else
                        llBillChild.setVisibility(View.VISIBLE);
                    setActionTexts();
                    setInitialAmountCrosed(billBreakDown);
                } else {
                    performNoDropLocationClick();
                }
                break;
        }

    }

    /**
     * Builds the recurring request first. A null builder means an end date that is not after the
     * start day, which has already shown an alert, or a JSON error, and in both cases nothing is
     * sent. The confirmation text replaces the word for task with the app's own term, and after an
     * authentication the dialog is skipped.
     */
    private void apiCreateRecurringTask() {
        final CommonParams.Builder builder = getRecurringTaskMap();
        if (builder == null)
            return;
        String message = getString(R.string.are_you_sure_book_this_task).
                replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData, true, false));

        final OptionsDialog dialog = new OptionsDialog.Builder(mActivity).message(message).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int requestCode, Bundle data) {
                proceedToRecurringTask(builder);
            }

            @Override
            public void performNegativeAction(int requestCode, Bundle data) {

            }
        }).build();

        if (isStripeAuthRequired) {
            proceedToRecurringTask(builder);
        } else
            dialog.show();
    }

    /**
     * Sends the recurring request. On success it clears the promo selections on the shared
     * userData and opens the booking success screen. A STRIPE_ERROR status opens
     * StripeWebviewActivity with request code 521, whose result sets the gateway response and taps
     * pay again; this callback does nothing further for other failures.
     */
    private void proceedToRecurringTask(CommonParams.Builder builder) {
        RestClient.getApiInterface(this).createRecurringTaskViaVendor(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        Log.e("Success", "Api hit success");
                        Bundle data = new Bundle();
                        data.putString("success_message", baseModel.getMessage());
                        data.putSerializable(UserData.class.getName(), userData);
                        for (int i = 0; i < userData.getData().getVendorPromos().getPromos().size(); i++) {
                            userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                        }
                        Transition.transitBookingSuccess(mActivity, data);

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", params);

                        Bundle bookingParams = new Bundle();
                        bookingParams.putString(FirebaseAnalytics.Param.ITEM_ID, "booking_created");
                        Dependencies.mFirebaseAnalytics.logEvent("booking_created", bookingParams);
                    }

                    @Override
                    protected void failure(APIError error) {
                        Log.e("Success", "Api hit failed");
                        if (error.getStatusCode() == Codes.StatusCode.STRIPE_ERROR.getStatusCode()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("stripe_data", error.getData());
                            Transition.transitForResult(mActivity, StripeWebviewActivity.class, 521, bundle);
                        }
                    }
                });
    }

    /**
     * Builds the recurring-task request: cycle, cycle_def, start and end dates, an optional
     * occurrence count, and the task map sent as task_body JSON. It returns null after an alert
     * when an end-on date is not after the start day, and null on a JSONException. It also changes
     * hashMapTask itself, removing the pickup and delivery times and adding tip, toll, amount,
     * payment, promo and tag keys.
     */
    private CommonParams.Builder getRecurringTaskMap() {
        try {
            // cycle_def maps each position to the weekday stored there, so a list of three days
            // gives the keys "0", "1" and "2" holding them in order.
            JSONObject jsonCycleDef = new JSONObject();
            for (int i = 0; i < repeatTaskModel.getRepeatTaskWeekDays().size(); i++) {
                jsonCycleDef.put(i + "", repeatTaskModel.getRepeatTaskWeekDays().get(i));
            }
            CommonParams.Builder builder = new CommonParams.Builder();
            JSONObject finalObject = new JSONObject();
            finalObject.put("app_access_token", userData.getData().getAppAccessToken());
            finalObject.put("has_pickup", hashMapTask.get("has_pickup"));
            finalObject.put("has_delivery", hashMapTask.get("has_delivery"));
            // The timezone is the negated value from Dependencies.getTimeZoneInMinutes.
            finalObject.put("timezone", -Dependencies.getTimeZoneInMinutes());
            finalObject.put("layout_type", hashMapTask.get("layout_type"));

            builder.add("app_access_token", userData.getData().getAppAccessToken());
            builder.add("app_device_type", String.valueOf(Dependencies.getDeviceType(this)));
            builder.add("cycle", Dependencies.getCycleValue(this, repeatTaskModel.getRepeatTaskMode()));
            builder.add("layout_type", hashMapTask.get("layout_type"));
            // occurences is sent only when the repeat ends after a set count.
            if (repeatTaskModel.isEndsAfter())
                builder.add("occurences", repeatTaskModel.getEndsAfterOccurances());

            builder.add("cycle_def", String.valueOf(jsonCycleDef));

            //Using Gson for Single and multiple Delivery
            ArrayList<String> customFieldsPickups = null, customFieldsDeliveries = null;
            // pickups and deliveries are parsed as a JSON list of strings. If parsing throws, the
            // raw string is kept as the only element of the list.
            try {
                Gson gson = new Gson();
                customFieldsPickups = gson.fromJson(hashMapTask.get("pickups"), new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                customFieldsPickups = new ArrayList<>();
                customFieldsPickups.add(hashMapTask.get("pickups"));
            }
            try {
                Gson gson = new Gson();
                customFieldsDeliveries = gson.fromJson(hashMapTask.get("deliveries"), new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                customFieldsDeliveries = new ArrayList<>();
                customFieldsDeliveries.add(hashMapTask.get("deliveries"));
            }

            if (customFieldsPickups != null)
                finalObject.put("pickups", customFieldsPickups);
            if (customFieldsDeliveries != null)
                finalObject.put("deliveries", customFieldsDeliveries);


            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(repeatTaskModel.getStartDate());

            // Both values come from the same start time: startOn in 12-hour form with AM or PM,
            // start_date in 24-hour form, so 2:30 in the afternoon appears as 02:30 PM and
            // 14:30:00.
            builder.add("startOn", DateUtils.getInstance().getFormattedDate(cal.getTime(), "MM/dd/yyyy hh:mm aa"));
            builder.add("start_date", DateUtils.getInstance().getFormattedDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss"));
            Log.e(TAG, "Start Date :: ");
            // With an end-on date, the start is cut to its day and must be strictly before the end
            // date; otherwise an alert is shown and null is returned. Without one, the end date
            // comes from getEndDateForOccurance, using the start time and the model.
            if (repeatTaskModel.isEndsOn()) {
                String startDate = DateUtils.getInstance().getFormattedDate(cal.getTime(), "yyyy-MM-dd");
                Date strDate = DateUtils.getInstance().getDate(startDate);
                if (strDate.before(repeatTaskModel.getEndsOnDate())) {
                    builder.add("end_date", DateUtils.getInstance()
                            .getFormattedDate(repeatTaskModel.getEndsOnDate(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    new AlertDialog.Builder(mActivity).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                    return null;
                }
            } else {
                builder.add("end_date", Dependencies.getEndDateForOccurance(mActivity, cal.getTime(), repeatTaskModel));
            }

            // The one-off pickup and delivery times are removed from the map that becomes
            // task_body.
            hashMapTask.remove("job_pickup_datetime");
            hashMapTask.remove("job_delivery_datetime");
            if (tip != 0)
                hashMapTask.put("tip_amount", String.format("%s", tip));
            if (AppConfig.getConfig(mActivity).isTollEnabled()) {
                if (getTollSum() != 0.0) {
                    hashMapTask.put("toll_charge", String.format("%s", getTollSum()));
                }
            }
            // With custom pricing the amount is the total fare; the currency id is sent either
            // way.
            if (mCustomPricing != null) {
                hashMapTask.put("amount", String.format("%s", mCustomPricing.getData().getTotalFare()));
                hashMapTask.put("currency_id", Utils.getCurrencyId());
            } else
                hashMapTask.put("currency_id", Utils.getCurrencyId());

            // Needs adapterPos to point at a valid option. The card id is sent only for options
            // that have one.
            if (paymentList.get(adapterPos).getCardId() != null) {
                hashMapTask.put("card_id", paymentList.get(adapterPos).getCardId());
            }

            // cash (8) and cash to delivery (9) are both sent as cash
            hashMapTask.put("payment_method", (paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CASH.value ||
                    paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CASH_TO_DELIVERY.value) ? "8" :
                    String.format("%s", paymentList.get(adapterPos).getPaymentMethod()));

            if (currentFleetId != null)
                hashMapTask.put("fleet_id", String.format("%s", currentFleetId));

            // Both ids are sent when both are set and either one alone when only that one is set.
            // When neither is set, both keys are removed so earlier values do not stay in the map.
            if (accessID != null && promoID != null) {
                hashMapTask.put("access_id", String.format("%s", accessID));
                hashMapTask.put("promo_id", String.format("%s", promoID));
            } else if (accessID == null && promoID != null) {
                hashMapTask.put("promo_id", String.format("%s", promoID));
            } else if (accessID != null && promoID == null) {
                hashMapTask.put("access_id", String.format("%s", accessID));
            } else {
                hashMapTask.remove("access_id");
                hashMapTask.remove("promo_id");
            }
            // Tags in Product catalogue
            if (AppConfig.getConfig(mActivity).getIsTagsEnabled()) {
                StringBuilder tagsStringBuilder = new StringBuilder();
                ArrayList<String> tagsStringList = new ArrayList<>();
                for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
                    String tagName = Dependencies.getSelectedProductsArrayList().get(i).getTag();
                    Log.e("tagName", "<<<<<< " + tagName);
                    boolean isTagAdded = false;
                    for (int j = 0; j < tagsStringList.size(); j++) {
                        if (tagsStringList.get(j).equals(tagName)) {
                            isTagAdded = true;
                        }
                    }
                    if (!isTagAdded) {
                        tagsStringList.add(tagName);
                        if (tagsStringBuilder.length() > 0) {
                            tagsStringBuilder.append(",");
                        }
                        tagsStringBuilder.append(tagName);
                    }
                }
                Log.e(TAG, "<<<<<< " + tagsStringBuilder);
                hashMapTask.put("tags", tagsStringBuilder.toString());
            }
            // The whole task map, with everything added above, is sent as one JSON object under
            // task_body.
            builder.add("task_body", new JSONObject(hashMapTask));
            return builder;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Apply promo api call
     *
     * @param promoCode promo code to be applied
     */
    public void apply(final String promoCode) {
        // Sends the typed code, with the user and device parameters, to the apply-promo endpoint.
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("promo_code", promoCode)
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this));
        Call<BaseModel> call = RestClient.getApiInterface(this).applyPromo(builder.build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // The reply replaces promoList with the promos followed by the coupons, in the
                // same way as getPromo.
                ApplyPromo applyPromo = new ApplyPromo();
                try {
                    applyPromo.setData(baseModel.toResponseModel(VendorPromos.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (promoList.size() > 0)
                    promoList.clear();
                if (applyPromo.getData() != null) {
                    if (applyPromo.getData().getPromos() != null)
                        promoList.addAll(applyPromo.getData().getPromos());
                    if (applyPromo.getData().getCoupons() != null)
                        promoList.addAll(applyPromo.getData().getCoupons());
                }
                // Each entry whose code matches the typed one, ignoring case, is marked selected,
                // and its benefit type, value and ids are stored. The bill (non-taxi) or the fare
                // estimate (taxi with an estimate) is then refreshed. If several entries match,
                // each is marked and requested, and the last one leaves its values in the fields.
                for (int i = 0; i < promoList.size(); i++) {
                    if (promoList.get(i).getPromo_code().equalsIgnoreCase(promoCode)) {
                        benefitType = promoList.get(i).getBenefit_type();
                        promoValue = promoList.get(i).getPromo_value();
                        promoList.get(i).isSelected = true;
                        promoID = promoList.get(i).getPromo_id();
                        accessID = promoList.get(i).getAccess_id();
                        selectedPromoCode = promoCode;
                        setData(); // Update UI when promo code applied

                        if (!Utils.isTaxiApp()) {
                            getBillBreakdowns(promoList.get(i).getBenefit_type(), promoList.get(i).getPromo_value(), selectedPromoCode);
                        } else if (sendPayment != null) {
                            fareEstimate(false);
                        }

                    }
                }
                // The list is written back to userData's vendor promos so that later screens see
                // the selection, then shown with a new adapter.
                userData.getData().getVendorPromos().setPromos(promoList);
                Log.e("userData", "" + userData.getData().getVendorPromos().getPromos());
                promosAdapter = new PromosAdapter(MakePaymentActivity.this, promoList);
                promosRV.setAdapter(promosAdapter);

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);

                Bundle promoParams = new Bundle();
                promoParams.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_applied");
                Dependencies.mFirebaseAnalytics.logEvent("promo_applied", promoParams);
            }

            @Override
            public void failure(APIError error) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }


    /**
     * Toggles a tip chip. A tap on a selected chip clears all chips, sets the tip to zero and
     * removes the taxi tip fields. A tap on another chip selects only that one and takes its
     * value: preset chips parse tipDefaultValues at their position, and the other chip parses its
     * own text. With "[5,10,15,20]", tapping tip2 sets the tip to 10.0. Non-taxi builds then fetch
     * the bill again with the stored promo.
     */
    private void proceedToTipFunctionality(TextView textView, boolean isTipSelected, int position) {

        if (textView != tvTipOther) {
            if (isTipSelected) {
                unSelectTip1();
                unSelectTip2();
                unSelectTip3();
                unSelectTipOther();

                tip = 0.0;
                selectedTipPercent = 0.0;
                if (Utils.isTaxiApp()) {
                    hashMapTaxiTask.remove("tip_amount");
                    hashMapTaxiTask.remove("tip_type");
                }
            } else {
                switch (position) {
                    case 0:
                        selectTip1();
                        unSelectTip2();
                        unSelectTip3();
                        unSelectTipOther();
                        tip = Double.parseDouble(tipDefaultValues.get(0).replace("[", ""));
                        if (Utils.isTaxiApp()) {
                            if (tip != 0) {
                                hashMapTaxiTask.put("tip_amount", String.format("%s", tip));
                                hashMapTaxiTask.put("tip_type", String.format("%s", AppConfig.getTipType(mActivity)));
                            }
                        }

                        selectedTipPercent = tip;
                        break;
                    case 1:
                        unSelectTip1();
                        selectTip2();
                        unSelectTip3();
                        unSelectTipOther();
                        tip = Double.parseDouble(tipDefaultValues.get(1));
                        if (Utils.isTaxiApp()) {
                            // Unlike the other chips, a zero value here stores a null tip_amount
                            // in the taxi map instead of leaving the old value.
                            hashMapTaxiTask.put("tip_amount", tip != 0 ? String.format("%s", tip) : null);
                            hashMapTaxiTask.put("tip_type", String.format("%s", AppConfig.getTipType(mActivity)));
                        }
                        selectedTipPercent = tip;
                        break;
                    case 2:
                        unSelectTip1();
                        unSelectTip2();
                        selectTip3();
                        unSelectTipOther();
                        tip = Double.parseDouble(tipDefaultValues.get(2));
                        if (Utils.isTaxiApp()) {
                            if (tip != 0) {
                                hashMapTaxiTask.put("tip_amount", String.format("%s", tip));
                                hashMapTaxiTask.put("tip_type", String.format("%s", AppConfig.getTipType(mActivity)));
                            }
                        }
                        selectedTipPercent = tip;
                        break;
                }
            }
        } else {
            if (isTipSelected) {
                unSelectTip1();
                unSelectTip2();
                unSelectTip3();
                unSelectTipOther();

                tip = 0.0;
                selectedTipPercent = 0.0;
                if (Utils.isTaxiApp()) {
                    hashMapTaxiTask.remove("tip_amount");
                    hashMapTaxiTask.remove("tip_type");
                }

            } else {
                unSelectTip1();
                unSelectTip2();
                unSelectTip3();
                selectTipOther();
                // The other chip's text is whatever setTipDefaultValues or notifyTip wrote there,
                // so for the amount type the currency code is removed and the rest parsed, giving
                // 20.0 from the code followed by 20.0; for percentages the "%" is removed.
                if (AppConfig.getTipType(mActivity) == 0)
                    tip = Double.parseDouble(tvTipOther.getText().toString().replace(Utils.getCurrencyCode(), ""));
                else
                    tip = Double.parseDouble(tvTipOther.getText().toString().replace("%", ""));
                if (Utils.isTaxiApp()) {
                    if (tip != 0) {
                        hashMapTaxiTask.put("tip_amount", String.format("%s", tip));
                        hashMapTaxiTask.put("tip_type", String.format("%s", AppConfig.getTipType(mActivity)));
                    }
                }

                selectedTipPercent = tip;
            }
        }
        if (!Utils.isTaxiApp())
            getBillBreakdowns(benefitType, promoValue, selectedPromoCode);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_payment");
        Dependencies.mFirebaseAnalytics.logEvent("tip_applied_payment", params);
    }

    /**
     * A selected chip gets white text on the green fill, and its flag is set, so onClick's next
     * tap on it clears the tip.
     */
    private void selectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.white));
        tvTip1.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip1Selected = true;
    }

    private void selectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.white));
        tvTip2.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip2Selected = true;
    }

    private void selectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.white));
        tvTip3.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip3Selected = true;

    }

    private void selectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.white));
        tvTipOther.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTipOtherSelected = true;

    }

    /**
     * An unselected chip goes back to the tip text colour and grey border, and its flag is
     * cleared.
     */
    private void unSelectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip1.setBackgroundResource(R.drawable.boundary_grey);
        isTip1Selected = false;
    }

    private void unSelectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip2.setBackgroundResource(R.drawable.boundary_grey);
        isTip2Selected = false;

    }

    private void unSelectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip3.setBackgroundResource(R.drawable.boundary_grey);
        isTip3Selected = false;
    }

    private void unSelectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.colorTip));
        tvTipOther.setBackgroundResource(R.drawable.boundary_grey);
        isTipOtherSelected = false;
    }

    /**
     * Taxi header taps open FavLocationActivity with request code 513. The returned drop location
     * starts a new fare estimate in onActivityResult.
     */
    private void performNoDropLocationClick() {
        gotoFavLocationActivity();
    }

    private void gotoFavLocationActivity() {

        Bundle data = new Bundle();
        data.putSerializable(UserData.class.getName(), userData);
        Intent intent = new Intent(MakePaymentActivity.this, FavLocationActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, 513);

    }


    /**
     * Sets amount and the pay label before any breakdown arrives. For pending payments, amount is
     * the vendor's pending amount, shown as a pay label or as continue-for-free at zero. Taxi
     * builds show Book. In other cases amount is the custom-pricing total fare used by
     * getBillBreakdowns, and only a zero amount changes the label here. Taxi builds then refresh
     * the header text.
     */
    private void setData() {
        if (isPendingPayment) {
            amount = userData.getData().getVendorDetails().getPendingAmount();
            if (amount == 0.0)
                tvAmountPrice.setText(getString(R.string.continue_for_free));
            else
                tvAmountPrice.setText(getString(R.string.pay) + " " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(amount));
        } else {
            if (Utils.isTaxiApp()) {
                tvAmountPrice.setText(getString(R.string.book));
            } else {
                amount = mCustomPricing.getData().getTotalFare();
                if (amount == 0.0)
                    tvAmountPrice.setText(getString(R.string.continue_for_free));

            }
        }
        if (Utils.isTaxiApp())
            setActionTexts();
    }

    private String getAmountRangeInTaxiCase() {
        // Formats the estimate as symbol, lower limit, a dash, symbol, upper limit, or an empty
        // string without an estimate. With both limits printed as 50, for example, the text
        // becomes the symbol with 50, a dash, then the symbol with 51.
        String amountRangeInTaxiCase = sendPayment != null ? sendPayment.getData().getCurrency().getSymbol() + " " + Utils.showIntegerValue(sendPayment.getData().getFareLowerLimit()) + " - " +
                sendPayment.getData().getCurrency().getSymbol() + " " + Utils.showIntegerValue(sendPayment.getData().getFareUpperLimit()) : "";
        try {
            if (sendPayment == null)
                return amountRangeInTaxiCase;
            // equal limits are shown as a range up to one more than the upper limit
            if (Utils.showIntegerValue(sendPayment.getData().getFareUpperLimit()).equalsIgnoreCase(Utils.showIntegerValue(sendPayment.getData().getFareLowerLimit())))
                amountRangeInTaxiCase = sendPayment != null ? sendPayment.getData().getCurrency().getSymbol() + " " + Utils.showIntegerValue(sendPayment.getData()
                        .getFareLowerLimit()) + " - " +
                        sendPayment.getData().getCurrency().getSymbol() + " " + (Integer.valueOf(Utils.showIntegerValue(sendPayment.getData().getFareUpperLimit()))
                        + 1) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amountRangeInTaxiCase;
    }

    /**
     * fetches merchant cards from server
     */
    private void fetchMerchantCards() {
        // When no pending payment is in progress and the enabled method is cash, wallet or card,
        // the options are built locally from the form's payment methods and no server call is
        // made. In other cases the cards are fetched with the enabled method value. On success the
        // fetched cards come first, followed by the local options unless the payment is pending,
        // and a saved adapterPos is marked selected again.
        if (!isPendingPayment) {
            if (valueEnabledPayment == Constants.PaymentValue.CASH.value ||
                    valueEnabledPayment == Constants.PaymentValue.WALLET.value ||
                    valueEnabledPayment == Constants.PaymentValue.CARD.value) {
                paymentList = new ArrayList<>();
                // Walks the form's methods in order, adding an entry for an enabled cash method,
                // for a wallet method when the customer-wallet setting is 1 and a wallet exists,
                // and for an enabled card method.
                for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CASH.value
                            && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                        Datum card = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(),
                                getString(R.string.continue_with_cash));
                        paymentList.add(card);
                    }
                    if (AppConfig.getCustomerWallet(mActivity) == 1 && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.WALLET.value
                            && userData.getData().getIsWalletExist() == 1) {
                        Datum card = new Datum(Constants.PaymentValue.WALLET.value,
                                getString(R.string.continue_with_wallet));
                        paymentList.add(card);
                    }
                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CARD.value &&
                            userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                        Datum card = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(),
                                getString(R.string.Cardnet));
                        paymentList.add(card);
                    }

                }
                setPaymentAdapter(paymentList);
                return;
            }
        }
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("payment_method", valueEnabledPayment).build();
        RestClient.getApiInterface(this).fetchMerchantCards(params.getMap()).enqueue(new
                ResponseResolver<BaseModel>(mActivity, true, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        PaymentMethods paymentMethods = new PaymentMethods();
                        try {
                            // The reply is an array of payment options, turned into a list for the
                            // PaymentMethods model.
                            Datum[] mDatum = baseModel.toResponseModel(Datum[].class);
                            paymentMethods.setData(new ArrayList<>(Arrays.asList(mDatum)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        paymentList = new ArrayList<>();

                        paymentList.addAll(paymentMethods.getData());
                        if (!isPendingPayment) {
                            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CASH.value
                                        && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                    Datum card = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(),
                                            getString(R.string.continue_with_cash));
                                    paymentList.add(card);
                                }
                                if (AppConfig.getCustomerWallet(mActivity) == 1 && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.WALLET.value
                                        && userData.getData().getIsWalletExist() == 1) {
                                    Datum card = new Datum(Constants.PaymentValue.WALLET.value,
                                            getString(R.string.continue_with_wallet));
                                    paymentList.add(card);
                                }
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CARD.value &&
                                        userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                    Datum card = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(),
                                            getString(R.string.Cardnet));
                                    paymentList.add(card);
                                }
                            }
                        }
                        // Marks the previous selection in the rebuilt list. After an add-card
                        // result adapterPos is null, so no option is forced here.
                        if (adapterPos != null) {
                            paymentList.get(adapterPos).selectedCard = true;
                        }


                        setPaymentAdapter(paymentList);

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                    }

                    @Override
                    public void failure(final APIError error) {
                        paymentList = new ArrayList<>();
                        if (!isPendingPayment) {
                            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CASH.value
                                        && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                    Datum card = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(),
                                            getString(R.string.continue_with_cash));
                                    paymentList.add(card);
                                }
                                if (AppConfig.getCustomerWallet(mActivity) == 1 && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.WALLET.value
                                        && userData.getData().getIsWalletExist() == 1) {
                                    Datum card = new Datum(Constants.PaymentValue.WALLET.value,
                                            getString(R.string.continue_with_wallet));
                                    paymentList.add(card);
                                }
                            }

                            Datum card = new Datum(Constants.PaymentValue.CARD.value,
                                    getString(R.string.Cardnet));
                            paymentList.add(card);

                            if (adapterPos != null) {
                                paymentList.get(adapterPos).selectedCard = true;
                            }
                        }
                        if (adapterPos != null) {
                            paymentList.get(adapterPos).selectedCard = true;
                        }

                        setPaymentAdapter(paymentList);
                        if (error.getStatusCode() == 400) {
                            error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message));
                        }

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);

                    }
                });

    }


    /**
     * sets the payment list adapter and selects the saved card, or the last option when none is saved
     *
     * @param paymentList payment options to show
     */
    private void setPaymentAdapter(List<Datum> paymentList) {
        // Without a selectedCardId the loop marks the last option and stops on its first pass.
        // With one, the option whose card id matches is selected and the others are cleared, so
        // ids [null, "c1", "c2"] with "c2" selected give adapterPos 2. When nothing matches,
        // adapterPos and isCardSelected keep their earlier values.
        if (paymentList.size() > 0) {
            mAdapter = new PaymentListAdapter(mActivity, paymentList, false, userData, 0.0, valueEnabledPayment);
            rvPaymentCardList.setAdapter(mAdapter);
            for (int i = 0; i < paymentList.size(); i++) {
                if (selectedCardId == null) {
                    paymentList.get(paymentList.size() - 1).selectedCard = true;
                    adapterPos = paymentList.size() - 1;
                    isCardSelected = true;
                    break;
                }

                if (selectedCardId.equals(paymentList.get(i).getCardId())) {
                    paymentList.get(i).selectedCard = true;
                    adapterPos = i;
                    isCardSelected = true;

                } else {
                    paymentList.get(i).selectedCard = false;
                }

            }

            mAdapter.notifyDataSetChanged();
            // The add button's text depends on whether the first option is a saved card.
            if (paymentList.get(0).getCardId() != null)
                ivAddPaymentOptions.setText(getString(R.string.add_another_method));
            else
                ivAddPaymentOptions.setText(getString(R.string.add_a_card));
            tvNoPaymentCardFound.setVisibility(View.VISIBLE);
        }
        // The no-option text is shown only for an empty list; onClick reads this visibility to
        // choose its snackbar message.
        if (paymentList.size() == 0) {
            ivAddPaymentOptions.setText(getString(R.string.add_a_card));
            tvNoPaymentCardFound.setVisibility(View.VISIBLE);
        } else {
            tvNoPaymentCardFound.setVisibility(View.GONE);
        }
        if (valueEnabledPayment == Constants.PaymentValue.CASH.value) {
            ivAddPaymentOptions.setVisibility(View.GONE);
        } else {
            ivAddPaymentOptions.setVisibility(View.GONE);
        }

        // With a selection, the method is pushed into the request maps at once, so the pickup
        // metadata matches before the pay button is tapped.
        if (adapterPos != null) {
            updateHashMapPaymentMethod();
        }

    }

    /**
     * Handles each result by request code: 510 from WaitingActivity, 513 the drop location, 517 an
     * added card, 521 the authentication web view, 550 the gateway payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.hideSoftKeyboard(this);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 510:
                // A success message is only shown in a snackbar. A failure or neutral message ends
                // this screen and returns the result to the caller, with the neutral message sent
                // blank.
                if (resultCode == RESULT_OK && data.getExtras() != null) {
                    if (data.getExtras().getString("success_message") != null) {
                        Utils.snackbarSuccess(mActivity, data.getExtras().getString("success_message"), rvPaymentCardList);
                    }
                    if (data.getExtras().getString("failure_message") != null) {
                        Bundle args = new Bundle();
                        args.putString("failure_message", data.getExtras().getString("failure_message"));
                        setResult(RESULT_OK, new Intent().putExtras(args));
                        Transition.exit(this);
                    }
                    if (data.getExtras().getString("neutral_message") != null) {
                        Bundle args = new Bundle();
                        args.putString("neutral_message", "");
                        setResult(RESULT_OK, new Intent().putExtras(args));
                        Transition.exit(this);
                    }
                }
                break;

            case 513:

                if (resultCode == RESULT_OK) {
                    // Missing coordinates come back as 0. The address then feeds the pickup
                    // metadata that fareEstimate rebuilds for the drop.
                    dropLatitude = data.getDoubleExtra("latitude", 0);
                    dropLongitude = data.getDoubleExtra("longitude", 0);
                    dropAddress = data.getStringExtra("address");
                    fareEstimate(true);

                    dropLocationAddedFromPayment = true;
                }
                break;
            case 517:
                if (resultCode == RESULT_OK && data.getExtras() != null) {
                    // adapterPos is cleared so that the rebuilt list picks its selection afresh.
                    hitFetchMerchantCard = data.getExtras().getBoolean("hitFetchMerchantCard");
                    adapterPos = null;
                    fetchMerchantCards();
                }
                break;
            case 521:
                if (data != null && resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("is_stripe_auth_success", false)) {
                        // collect the query parameters of the returned url as the gateway response
                        String urlData = data.getStringExtra("url_data");
                        String query = urlData.substring(urlData.indexOf("?"));
                        // Each key with its optional value becomes an entry, so "?a=1&b=2" gives
                        // {a=1, b=2}, and a key with no value maps to null. A non-empty result is
                        // stored as JSON in gateway_response on both maps, the dialog is skipped,
                        // and the pay button is clicked again from code.
                        Matcher matcher = Pattern.compile("(\\w+)=?([^&]+)?").matcher(query);
                        stringHashMap = new HashMap<>();
                        while (matcher.find()) {
                            stringHashMap.put(matcher.group(1), matcher.group(2));
                        }
                        if (!stringHashMap.isEmpty()) {
                            stripeAuthData = String.valueOf(new JSONObject(stringHashMap));
                            if (hashMapTask != null)
                                hashMapTask.put("gateway_response", stripeAuthData);
                            if (hashMapTaxiTask != null)
                                hashMapTaxiTask.put("gateway_response", stripeAuthData);
                            isStripeAuthRequired = true;
                            tvAmountPrice.performClick();
                        }
                        // Returns here so that the success check under 550 is not reached for this
                        // result.
                        return;
                    }
                    // A failed authentication only shows a snackbar before the shared check below.
                    Utils.snackBar(this, getString(R.string.stripe_authentication_failed), 0);
                }
                // falls through to the success check shared with the paystack verification
            case 550:
                // A gateway success submits along the same paths as the pay button but without a
                // confirmation dialog: pending payment, taxi booking, recurring task, or single
                // task.
                if (resultCode == RESULT_OK && data.getExtras() != null && data.getExtras().getBoolean("isSuccess")) {
                    if (isPendingPayment)
                        proceedToPendingPayment(adapterPos);
                    else if (Utils.isTaxiApp() && hashMapTaxiTask != null)
                        proceedToBookingTaxi(adapterPos);
                    else if (isRepeatTask) {
                        CommonParams.Builder builder = getRecurringTaskMap();
                        if (builder != null)
                            proceedToRecurringTask(builder);
                    } else
                        proceedToCreateTask(adapterPos);
                }
                break;
        }
    }

    /**
     * Requests a fare estimate with hashMapFareEstimate. For a new drop location the pickup
     * metadata is rebuilt first, so it carries the drop address and coordinates. On success the
     * reply becomes sendPayment, the taxi metadata is rebuilt and its promo fields refreshed, and
     * the label, header and payment list are redrawn.
     */
    private void fareEstimate(boolean isDrop) {
        if (isDrop) {
            hashMapFareEstimate.remove("pickup_meta_data");
            hashMapFareEstimate.put("pickup_meta_data", getMetaData(userData.getData().getUserOptions()) + "");
        }

        Call<BaseModel> call = RestClient.getApiInterface(MakePaymentActivity.this).fareEstimate(hashMapFareEstimate);
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                SendPaymentForTask sendPayment = new SendPaymentForTask();
                try {
                    sendPayment.setData(baseModel.toResponseModel(com.mivalio.models.SendPaymentTask.Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The taxi metadata is rebuilt from the user options before updateHashMapPromoCode
                // edits it, so promo, tip and totals are applied again to fresh entries.
                hashMapTaxiTask.remove("pickup_meta_data");
                hashMapTaxiTask.put("pickup_meta_data", getMetaData(userData.getData().getUserOptions()) + "");

                availableDiscount = sendPayment.getData().getDiscount();

                updateHashMapPromoCode();

                // Stored before setData, whose taxi branch reads sendPayment through the range
                // text.
                MakePaymentActivity.this.sendPayment = sendPayment;
                setData();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);

            }

            @Override
            public void failure(APIError error) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }

    /**
     * Turns the user option items into label and data objects for the pickup metadata. Table and
     * Checklist items are skipped. Known labels take values from the category, the drop location,
     * the selected option or the enabled payment mode, and other labels keep the item's own data.
     * A JSONException drops only that item.
     */
    @SuppressWarnings("unchecked")
    private JSONArray getMetaData(UserOptions userOptions) {
        JSONArray metaData = new JSONArray();
        for (com.mivalio.models.userdata.Item item : userOptions.getItems()) {
            JSONObject pickupMeta = new JSONObject();
            String data = item.getData().toString();
            try {
                // Non-empty image data is cast to a list of strings and stored as a JSON array
                // string, so two images give ["a","b"].
                if (item.getDataType().equalsIgnoreCase("Image")) {
                    if (!(item.getData().toString().isEmpty())) {
                        JSONArray jsonArray = new JSONArray();
                        ArrayList<String> imagesList = (ArrayList<String>) item.getData();
                        for (String image : imagesList) {
                            jsonArray.put(image);
                        }
                        data = jsonArray.toString();
                    }
                }
                if (!item.getDataType().equalsIgnoreCase("Table") &&
                        !item.getDataType().equalsIgnoreCase("Checklist")) {
                    pickupMeta.put("label", item.getLabel());
                    if (item.getLabel().equalsIgnoreCase("baseFare")) {
                        pickupMeta.put("data", categoryDetail.getBaseFare());
                    } else if (item.getLabel().equalsIgnoreCase("distanceFare")) {
                        pickupMeta.put("data", categoryDetail.getPerKilometerCharges());
                    } else if (item.getLabel().equalsIgnoreCase("timeFare")) {
                        pickupMeta.put("data", categoryDetail.getPerMinuteCharges());
                    } else if (item.getLabel().equalsIgnoreCase("destinationAddress")) {
                        pickupMeta.put("data", dropAddress);
                    } else if (item.getLabel().equalsIgnoreCase("destinationLatitude")) {
                        // The coordinates are written as strings, so before a drop is chosen they
                        // read "null".
                        pickupMeta.put("data", dropLatitude + "");
                    } else if (item.getLabel().equalsIgnoreCase("destinationLongitude")) {
                        pickupMeta.put("data", dropLongitude + "");
                    } else if (item.getLabel().equalsIgnoreCase("paymentMethod")) {
                        // The paymentMethod label reads the selected option, so it needs
                        // adapterPos, and it sends both cash kinds as "8" like the other paths.
                        pickupMeta.put("data", paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CASH.value ||
                                paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CASH_TO_DELIVERY.value ? "8" :
                                String.format("%s", paymentList.get(adapterPos).getPaymentMethod()));
                    } else if (item.getLabel().equalsIgnoreCase("paymentMode")) {
                        pickupMeta.put("data",
                                Constants.PaymentValue.getPymentModeByLongValue(mActivity, valueEnabledPayment));
                    } else if (item.getLabel().equalsIgnoreCase("categoryId")) {
                        pickupMeta.put("data", categoryDetail.getCategoryId());
                    } else if (item.getLabel().equalsIgnoreCase("cancellationCharges")) {
                        pickupMeta.put("data", categoryDetail.getCancellationCharges());
                    } else if (item.getLabel().equals("currencySymbol")) {
                        pickupMeta.put("data", Utils.getCurrencyCode());
                    } else if (item.getLabel().equalsIgnoreCase("tollCharge")) {
                        // tollCharge gets an empty string when custom pricing data exists; in
                        // other cases the object is added with no data key.
                        if (mCustomPricing != null) {
                            if (mCustomPricing.getData() != null) {
                                pickupMeta.put("data", "");
                            }
                        }

                    } else {
                        pickupMeta.put("data", data);
                    }
                    metaData.put(pickupMeta);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    /**
     * Outside pending payments, a chosen drop location goes back to the caller as latitude,
     * longitude and destinationAddress before the screen leaves; without one the default back
     * handling runs. This method leaves the screen only when no pending payment is in progress.
     */
    @Override
    public void onBackPressed() {
        if (!isPendingPayment) {
            if (dropAddress != null && dropLatitude != null && dropLongitude != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", dropLatitude);
                bundle.putDouble("longitude", dropLongitude);
                bundle.putString("destinationAddress", dropAddress);
                setResult(RESULT_OK, intent.putExtras(bundle));
                Transition.exit(this);
            } else super.onBackPressed();
        }
    }

    /**
     * Walks each task's template_data and overwrites the data of known labels with the current
     * promo code, discount, tip, payment method and mode, total, subtotal, delivery count, amount
     * to collect and original amount. The arrays are edited in place and returned. Any exception
     * stops the walk, logs the array and returns it partly updated. The first six labels are
     * compared case-sensitively and the last four ignoring case.
     */
    private JSONArray updateCustomFieldKeys(JSONArray custom_field) {
        try {
            for (int i = 0; i < custom_field.length(); i++) {
                JSONObject jsonObjectData = custom_field.getJSONObject(i);
                if (jsonObjectData.has("template_data")) {
                    JSONArray templateDataArray = jsonObjectData.getJSONArray("template_data");
                    for (int j = 0; j < templateDataArray.length(); j++) {
                        JSONObject jsonObject = templateDataArray.getJSONObject(j);
                        if (jsonObject.get("label").equals("promoUsed")) {
                            jsonObject.put("data", Utils.assign(selectedPromoCode));
                            templateDataArray.put(j, jsonObject);
                        }

                        if (jsonObject.get("label").equals("discount")) {
                            jsonObject.put("data", Utils.isTaxiApp() ? "-" : Utils.assign(availableDiscount));
                            templateDataArray.put(j, jsonObject);
                        }

                        if (jsonObject.get("label").equals("tipGiven")) {
                            // tipGiven holds the tip when tips are required and shown on this
                            // screen, "-" when they are required but shown elsewhere, and "NA"
                            // when they are not required.
                            jsonObject.put("data", AppConfig.isTipRequired(mActivity) ? AppConfig.isTipLocation(mActivity) ? tip : "-" : "NA");
                            templateDataArray.put(j, jsonObject);
                        }

                        // paymentMethod and paymentMode read the selected option, so these two
                        // labels need adapterPos to be set.
                        if (jsonObject.get("label").equals("paymentMethod")) {
                            jsonObject.put("data", paymentList.get(adapterPos).getPaymentMethod() + "");
                            templateDataArray.put(j, jsonObject);
                        }

                        if (jsonObject.get("label").equals("paymentMode")) {
                            jsonObject.put("data",
                                    Constants.PaymentValue.getPymentModeByLongValue(mActivity, paymentList.get(adapterPos).getPaymentMethod()) + "");
                            templateDataArray.put(j, jsonObject);
                        }

                        // Without a breakdown the entry keeps its old data; it is still written
                        // back at the same index.
                        if (jsonObject.get("label").equals("totalFare")) {
                            if (billBreakDown != null) {
                                jsonObject.put("data", billBreakDown.getData().getPaybleAmount());
                            }
                            templateDataArray.put(j, jsonObject);
                        }

                        if (jsonObject.get("label").toString().equalsIgnoreCase("subTotal")) {
                            if (billBreakDown != null) {
                                jsonObject.put("data", "" + billBreakDown.getData().getActualAmount());
                            }
                            templateDataArray.put(j, jsonObject);
                        }

                        if (jsonObject.get("label").toString().equalsIgnoreCase("Delivery_Count")) {
                            jsonObject.put("data", numberOfDeliveries);
                            templateDataArray.put(j, jsonObject);
                        }

                        // Amount_To_Collect is the payable amount only for the cash method. Other
                        // methods, or no breakdown, give an empty string.
                        if (jsonObject.get("label").toString().equalsIgnoreCase("Amount_To_Collect")) {

                            Object object = "";

                            if (paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CASH.value) {
                                if (billBreakDown != null)
                                    object = billBreakDown.getData().getPaybleAmount();
                            }

                            jsonObject.put("data", object);
                            templateDataArray.put(j, jsonObject);
                        }

                        if (jsonObject.get("label").toString().equalsIgnoreCase("original_amount")) {
                            jsonObject.put("data", originalAmount);
                            templateDataArray.put(j, jsonObject);
                        }
                    }
                }
            }
            return custom_field;
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "Updated Task List :: " + new Gson().toJson(custom_field));
            return custom_field;
        }
    }

    /**
     * Refreshes every task custom field through updateMultipleTask. In the taxi map it updates
     * only the promo, discount, tip, total and subtotal labels of pickup_meta_data, which is
     * parsed, edited and stored back as a string. Only labels that are present are touched, and a
     * parse error leaves the taxi metadata as it was.
     */
    private void updateHashMapPromoCode() {
        updateMultipleTask();
        if (hashMapTaxiTask != null && hashMapTaxiTask.containsKey("pickup_meta_data")) {
            try {
                JSONArray pickupdata = new JSONArray(hashMapTaxiTask.get("pickup_meta_data"));
                for (int i = 0; i < pickupdata.length(); i++) {
                    JSONObject jsonObject = pickupdata.getJSONObject(i);
                    if (jsonObject.has("label") && jsonObject.get("label").equals("promoUsed")) {
                        jsonObject.put("data", Utils.assign(selectedPromoCode));
                        pickupdata.put(i, jsonObject);
                    }

                    if (jsonObject.has("label") && jsonObject.get("label").equals("discount")) {
                        jsonObject.put("data", Utils.isTaxiApp() ? "-" : Utils.assign(availableDiscount));
                        pickupdata.put(i, jsonObject);
                    }

                    if (jsonObject.has("label") && jsonObject.get("label").equals("tipGiven")) {
                        jsonObject.put("data", AppConfig.isTipRequired(mActivity) ? AppConfig.isTipLocation(mActivity) ? tip : "-" : "NA");
                        pickupdata.put(i, jsonObject);
                    }

                    if (jsonObject.has("label") && jsonObject.get("label").equals("totalFare")) {
                        if (billBreakDown != null) {
                            jsonObject.put("data", billBreakDown.getData().getPaybleAmount());
                        }
                        pickupdata.put(i, jsonObject);
                    }

                    if (jsonObject.has("label") && jsonObject.get("label").toString().equalsIgnoreCase("subTotal")) {
                        if (billBreakDown != null) {
                            jsonObject.put("data", "" + billBreakDown.getData().getActualAmount());
                        }
                        pickupdata.put(i, jsonObject);
                    }
                }
                hashMapTaxiTask.put("pickup_meta_data", pickupdata + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the selected option: the task custom fields through updateMultipleTask,
     * then the paymentMethod and paymentMode labels in the taxi metadata, with both cash kinds
     * written as "8". Every caller runs it only once adapterPos is set.
     */
    private void updateHashMapPaymentMethod() {
        updateMultipleTask();
        if (hashMapTaxiTask != null && hashMapTaxiTask.containsKey("pickup_meta_data")) {
            try {
                JSONArray pickupdata = new JSONArray(hashMapTaxiTask.get("pickup_meta_data"));
                for (int i = 0; i < pickupdata.length(); i++) {
                    JSONObject jsonObject = pickupdata.getJSONObject(i);
                    if (jsonObject.has("label") && jsonObject.get("label").equals("paymentMethod")) {
                        jsonObject.put("data", paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CASH.value ||
                                paymentList.get(adapterPos).getPaymentMethod() == Constants.PaymentValue.CASH_TO_DELIVERY.value ? "8" :
                                String.format("%s", paymentList.get(adapterPos).getPaymentMethod()));
                        pickupdata.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("paymentMode")) {
                        jsonObject.put("data", "" + Constants.PaymentValue.getPymentModeByLongValue(mActivity, paymentList.get(adapterPos).getPaymentMethod()));
                        pickupdata.put(i, jsonObject);
                    }
                }
                hashMapTaxiTask.put("pickup_meta_data", pickupdata + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the pickups, deliveries and appointments arrays through updateCustomFieldKeys and
     * stores them back as strings. A key whose value does not parse as a JSON array is left as it
     * is.
     */
    private void updateMultipleTask() {
        if (hashMapTask != null) {
            if (hashMapTask.containsKey("pickups")) {
                try {
                    JSONArray task_list = new JSONArray(hashMapTask.get("pickups"));
                    hashMapTask.put("pickups", updateCustomFieldKeys(task_list) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (hashMapTask.containsKey("deliveries")) {
                try {
                    JSONArray task_list = new JSONArray(hashMapTask.get("deliveries"));
                    hashMapTask.put("deliveries", updateCustomFieldKeys(task_list) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (hashMapTask.containsKey("appointments")) {
                try {
                    JSONArray appointment_list = new JSONArray(hashMapTask.get("appointments"));
                    hashMapTask.put("appointments", updateCustomFieldKeys(appointment_list) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Asks for confirmation before paying the pending amount, except when returning from an
     * authentication, which submits directly.
     */
    private void makePendingPayment(final int position) {
        final OptionsDialog dialog = new OptionsDialog.Builder(mActivity).message(R.string.are_you_sure_pay_pending_payment).
                listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int requestCode, Bundle data) {
                        proceedToPendingPayment(position);
                    }

                    @Override
                    public void performNegativeAction(int requestCode, Bundle data) {
                    }
                }).build();

        if (isStripeAuthRequired)
            proceedToPendingPayment(position);
        else
            dialog.show();
    }

    /**
     * Pays the pending amount with the option at the given position; card_id is sent even when the
     * option has none.
     */
    private void proceedToPendingPayment(int position) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("device_token", Dependencies.getDeviceToken(mActivity))
                .add("app_version", Dependencies.getAppVersionCode(mActivity))
                .add("app_device_type", Dependencies.getDeviceType(mActivity))
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("card_id", paymentList.get(position).getCardId())
                .add("payment_method", paymentList.get(position).getPaymentMethod() + "")
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId() + "");
        // gateway_response is added only after an authentication stored stripeAuthData, and it is
        // rebuilt from stringHashMap as a JSON object.
        if (!Utils.isEmpty(stripeAuthData))
            builder.add("gateway_response", new JSONObject(stringHashMap));

        CommonParams params = builder.build();
        RestClient.getApiInterface(mActivity).makePendingPayment(params.getMap()).
                enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    // On success the super categories are reloaded and the promo selections on
                    // userData cleared.
                    @Override
                    public void success(BaseModel baseModel) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userData);
                        CommonAPIUtils.getSuperCategories(userData, mActivity, false, true);
                        for (int i = 0; i < userData.getData().getVendorPromos().getPromos().size(); i++) {
                            userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                        }
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                    }

                    // STRIPE_ERROR opens the authentication web view with request code 521; other
                    // failures are only logged as an analytics event.
                    @Override
                    public void failure(APIError error) {
                        if (error.getStatusCode() == Codes.StatusCode.STRIPE_ERROR.getStatusCode()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("stripe_data", error.getData());

                            Transition.transitForResult(mActivity, StripeWebviewActivity.class, 521, bundle);
                        } else {
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                            Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                        }
                    }
                });
    }


    /**
     * Same confirmation as the other booking paths, using the app's term for a task. An
     * authentication return skips the dialog.
     */
    private void createBookingTaxi(final int position) {
        String message = getString(R.string.are_you_sure_book_this_task).
                replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData, true, false));

        final OptionsDialog dialog = new OptionsDialog.Builder(mActivity).message(message).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int requestCode, Bundle data) {
                proceedToBookingTaxi(position);
            }

            @Override
            public void performNegativeAction(int requestCode, Bundle data) {
            }
        }).build();
        if (isStripeAuthRequired)
            proceedToBookingTaxi(position);
        else
            dialog.show();
    }

    /**
     * Fills the taxi map with amount (only with custom pricing), currency, card, payment method,
     * fleet and promo ids, then checks the schedule. The promo fields are refreshed last, just
     * before createBookingTaxi is sent.
     */
    private void proceedToBookingTaxi(final int position) {
        if (mCustomPricing != null) {
            hashMapTaxiTask.put("amount", String.format("%s", mCustomPricing.getData().getTotalFare()));
            hashMapTaxiTask.put("currency_id", String.format("%s", Utils.getCurrencyId()));
        } else
            hashMapTaxiTask.put("currency_id", Utils.getCurrencyId());

        if (paymentList.get(position).getCardId() != null) {
            hashMapTaxiTask.put("card_id", paymentList.get(position).getCardId());
        }

        hashMapTaxiTask.put("payment_method", (paymentList.get(position).getPaymentMethod() == Constants.PaymentValue.CASH.value
                || paymentList.get(position).getPaymentMethod() == Constants.PaymentValue.CASH_TO_DELIVERY.value) ? "8" : String.format("%s", paymentList.get(position).getPaymentMethod()));

        if (currentFleetId != null)
            hashMapTaxiTask.put("fleet_id", String.format("%s", currentFleetId));

        // Both ids set sends access_id; promo_id is sent only when access_id is null; neither set
        // removes both keys.
        if (accessID != null && promoID != null) {
            hashMapTaxiTask.put("access_id", String.format("%s", accessID));
        } else if (accessID == null && promoID != null) {
            hashMapTaxiTask.put("promo_id", String.format("%s", promoID));
        } else {
            hashMapTaxiTask.remove("access_id");
            hashMapTaxiTask.remove("promo_id");
        }

        // A scheduled booking whose pickup time no longer passes isScheduledTask with the form's
        // offset shows an alert and leaves through onBackPressed without sending. An immediate
        // booking uses the current time as its pickup time.
        if (isScheduledBooking) {
            if (!Utils.isScheduledTask(mActivity, new Date(), hashMapTaxiTask.get("job_pickup_datetime"),
                    userData.getData().getFormSettings().get(0).getScheduleOffsetTime())) {
                new AlertDialog.Builder(mActivity).message(R.string.please_reselect_your_schedule_date_time).button(R.string.ok_text).listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int requestCode, Bundle bundle) {
                        onBackPressed();
                    }
                }).build().show();
                return;
            }
        } else {
            hashMapTaxiTask.put("job_pickup_datetime", DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        }
        updateHashMapPromoCode();
        Call<BaseModel> call = RestClient.getApiInterface(mActivity).createBookingTaxi(hashMapTaxiTask);
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                CreateBookingResponse createBookingResponse = new CreateBookingResponse();
                try {
                    createBookingResponse.setMessage(baseModel.getMessage());
                    createBookingResponse.setData(baseModel.toResponseModel(com.mivalio.models.createBookingData.Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                // The waiting screen (request code 510) opens when the form enables it and the
                // booking is not scheduled; in other cases the success screen opens directly.
                if (userData.getData().getFormSettings().get(0).getShowWaitingScreen() == 1 && !isScheduledBooking) {
                    bundle.putSerializable(UserData.class.getName(), userData);
                    bundle.putParcelable("create_booking_response", createBookingResponse);
                    Transition.transitForResult(mActivity, WaitingActivity.class, 510, bundle);
                } else {
                    Bundle data = new Bundle();
                    data.putString("success_message", createBookingResponse.getMessage());
                    data.putSerializable(UserData.class.getName(), userData);
                    Transition.transitBookingSuccess(mActivity, data);
                }
                for (int i = 0; i < userData.getData().getVendorPromos().getPromos().size(); i++) {
                    userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                }

                if (dropLocationAddedFromPayment) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "taxi_drop_location_added_payment");
                    Dependencies.mFirebaseAnalytics.logEvent("taxi_drop_location_added_payment", params);
                }

                Bundle successParams = new Bundle();
                successParams.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", successParams);

                Bundle bookingParams = new Bundle();
                bookingParams.putString(FirebaseAnalytics.Param.ITEM_ID, "booking_created");
                Dependencies.mFirebaseAnalytics.logEvent("booking_created", bookingParams);
            }

            @Override
            public void failure(APIError error) {
                if (error.getStatusCode() == Codes.StatusCode.STRIPE_ERROR.getStatusCode()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("stripe_data", error.getData());

                    Transition.transitForResult(mActivity, StripeWebviewActivity.class, 521, bundle);
                } else {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                    Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                }
            }
        });
    }

    /**
     * Adds up the toll list of the fare estimate, so [20.0, 15.5] gives 35.5 and an empty list
     * gives 0.0. Because it reads sendPayment, callers need an estimate.
     */
    private Double getTollSum() {
        Double sum = 0.0;
        for (Double toll : sendPayment.getData().getTollTaxes()) {
            sum = sum + toll;
        }
        return sum;

    }


    /**
     * Same confirmation as the other paths, except that every "ie" in the app's task term becomes
     * "y" before it replaces the word in the message. An authentication return skips the dialog.
     */
    private void createTaskViaVendor(final int position) {
        String message = getString(R.string.are_you_sure_book_this_task).
                replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData, true, false).replace("ie", "y"));

        final OptionsDialog dialog = new OptionsDialog.Builder(mActivity).message(message).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int requestCode, Bundle data) {
                proceedToCreateTask(position);
            }

            @Override
            public void performNegativeAction(int requestCode, Bundle data) {
            }
        }).build();
        if (isStripeAuthRequired)
            proceedToCreateTask(position);
        else
            dialog.show();
    }

    /**
     * Fills hashMapTask with tip, tolls, amount, currency, card, payment method, fleet, promo ids,
     * tags and ride type, then sends createTaskViaVendor. With custom pricing the amount is the
     * breakdown's actual amount. On success it logs a purchase, clears promo selections and opens
     * the success screen; STRIPE_ERROR opens the authentication web view.
     */
    private void proceedToCreateTask(int position) {

        if (tip != 0)
            hashMapTask.put("tip_amount", String.format("%s", tip));

        if (AppConfig.getConfig(mActivity).isTollEnabled()) {
            // Tolls are added only when they are enabled, the estimate has a non-empty toll list
            // and the sum is non-zero.
            if (!Utils.isEmpty(sendPayment.getData().getTollTaxes())) {
                if (getTollSum() != 0.0) {
                    hashMapTask.put("toll_charge", String.format("%s", getTollSum()));
                }
            }
        }

        if (mCustomPricing != null) {
            hashMapTask.put("amount", String.format("%s", billBreakDown.getData().getActualAmount()));
            hashMapTask.put("currency_id", String.format("%s", Utils.getCurrencyId()));
        } else
            hashMapTask.put("currency_id", Utils.getCurrencyId());

        if (paymentList.get(position).getCardId() != null) {
            hashMapTask.put("card_id", paymentList.get(position).getCardId());
        }
        hashMapTask.put("payment_method", (paymentList.get(position).getPaymentMethod() == Constants.PaymentValue.CASH.value
                || paymentList.get(position).getPaymentMethod() == Constants.PaymentValue.CASH_TO_DELIVERY.value) ?
                "8" :
                String.format("%s", paymentList.get(position).getPaymentMethod()));

        if (currentFleetId != null)
            hashMapTask.put("fleet_id", String.format("%s", currentFleetId));

        // Both ids set sends access_id; promo_id alone is sent when access_id is null; neither set
        // removes both keys.
        if (accessID != null && promoID != null) {
            hashMapTask.put("access_id", String.format("%s", accessID));
        } else if (accessID == null && promoID != null) {
            hashMapTask.put("promo_id", String.format("%s", promoID));
        } else {
            hashMapTask.remove("access_id");
            hashMapTask.remove("promo_id");
        }

        // Tags in Product catalogue
        if (AppConfig.getConfig(mActivity).getIsTagsEnabled()) {
            StringBuilder tagsStringBuilder = new StringBuilder();
            ArrayList<String> tagsStringList = new ArrayList<>();
            for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
                String tagName = Dependencies.getSelectedProductsArrayList().get(i).getTag();
                Log.e("tagName", "<<<<<< " + tagName);
                boolean isTagAdded = false;
                for (int j = 0; j < tagsStringList.size(); j++) {
                    if (tagsStringList.get(j).equals(tagName)) {
                        isTagAdded = true;
                    }
                }
                if (!isTagAdded) {
                    tagsStringList.add(tagName);
                    if (tagsStringBuilder.length() > 0) {
                        tagsStringBuilder.append(",");
                    }
                    tagsStringBuilder.append(tagName);
                }
            }
            Log.e(TAG, "<<<<<< " + tagsStringBuilder);
            hashMapTask.put("tags", tagsStringBuilder.toString());
        }

        // ride_type reads mCustomPricing directly. onClick routes here only when custom pricing
        // exists.
        hashMapTask.put("ride_type", "" + mCustomPricing.getData().getRideType());
        // Logs each key and then the request body before the call is queued.
        for (String name: hashMapTask.keySet()){
            Log.e("hashmap ::", name);
        }
        Utils.logRequestBody(hashMapTask);

        RestClient.getApiInterface(mActivity).createTaskViaVendor(hashMapTask).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // The purchase value is the payable amount times currencyMultiplier, so 40.0 with
                // 0.5 logs 20.0; a missing multiplier extra defaults to 0 and logs 0.0.
                logPurchaseEvent(billBreakDown.getData() == null ? 0.0 :
                        billBreakDown.getData().getPaybleAmount() * currencyMultiplier);
                Bundle data = new Bundle();
                data.putString("success_message", baseModel.getMessage());
                data.putSerializable(UserData.class.getName(), userData);
                for (int i = 0; i < userData.getData().getVendorPromos().getPromos().size(); i++) {
                    userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                }
                Transition.transitBookingSuccess(mActivity, data);

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);

                Bundle bookingParams = new Bundle();
                bookingParams.putString(FirebaseAnalytics.Param.ITEM_ID, "booking_created");
                Dependencies.mFirebaseAnalytics.logEvent("booking_created", bookingParams);
            }

            @Override
            public void failure(APIError error) {
                if (error.getStatusCode() == Codes.StatusCode.STRIPE_ERROR.getStatusCode()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("stripe_data", error.getData());

                    Transition.transitForResult(mActivity, StripeWebviewActivity.class, 521, bundle);
                } else {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                    Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                }
            }
        });
    }

    /**
     * Tip type 0 returns tip and other types return the chosen percentage. For type 0 a bill reply
     * can replace tip with the server's amount.
     */
    private Double getSelectedTip() {
        if (AppConfig.getTipType(mActivity) == 0)
            return tip;
        else
            return selectedTipPercent;

    }

    /**
     * Called with the payment selection state; onClick needs it to be true before the pay button
     * does anything.
     */
    public void setCardSelected(boolean cardSelected) {
        isCardSelected = cardSelected;
    }

    /**
     * Stores the chosen index and pushes its method into the request maps at once.
     */
    public void setAdapterPosition(int adapterPosition) {
        adapterPos = adapterPosition;
        updateHashMapPaymentMethod();
    }

    /**
     * Used by setPaymentAdapter to mark the matching option the next time the list is built.
     */
    public void setSelectedCardId(String id) {
        selectedCardId = id;
    }
}
