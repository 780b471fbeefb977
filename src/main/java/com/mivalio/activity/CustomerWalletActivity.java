/*
 * Shows the customer's wallet: the balance, the credit limit and a paged list of transactions for
 * one seven-day window at a time. From here the user can also switch weeks, enable the wallet, top
 * it up or go back. onCreate builds the views, reads the intent extras and attaches the adapter,
 * and getWalletInfo runs exactly once, from getIntentData or from onCreate. Its success loads the
 * balance and then calls getWalletTransactions for the window held in startDate and endDate. A 400
 * failure shows a switch whose toggle calls changeWalletState. The paging fields offset, skip,
 * totalCount and isHitInProgress are shared by the request callback, the adapter's load-more
 * callback and the week buttons, which reset them before each new window.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.WalletTransactionAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.CustomerWalletModel.CustomerWallet;
import com.mivalio.models.CustomerWalletModel.DataItem;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.PaymentMethod;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomerWalletActivity extends BaseActivity implements View.OnClickListener, WalletTransactionAdapter.OnLoadMoreListener {

    private RecyclerView rvWalletTransactions;
    /**
     * Backing list for the adapter; the first page of a window replaces this reference, later
     * pages are appended, and the week buttons clear it.
     */
    private ArrayList<DataItem> transactionItems;
    private WalletTransactionAdapter walletTransactionAdapter;
    private TextView tvCurrentWeek;
    private TextView tvWalletBalance;
    private TextView tvHeader;
    private ImageView ivNextWeek;
    private ImageView ivPreWeek;
    /**
     * Both window bounds use the "yyyy-MM-dd HH:mm:ss" format, so substring(8, 10) is the day of
     * month used in the week label.
     */
    private String endDate;
    private String startDate;
    private RelativeLayout rlNoTaskView;
    private TextView tvAddMoney;
    private ImageView ivAddMoney;
    private UserData userData;
    /**
     * Read from the intent and only passed on unchanged to the top-up and payment-method screens.
     */
    private long valueEnabledPayment;
    private double walletBalance;
    private RelativeLayout rl_Week;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page index sent as "off_set"; it goes up by one for each non-empty page and returns to 0 on
     * a week change or an empty first page.
     */
    private int offset = 0;  // Record current page
    private int RECYCLER_VISIBLE_THRESH_HOLD = 3;
    /**
     * -1 means no non-empty page has arrived since the last reset; otherwise it holds the size of
     * the most recent non-empty page, not a server total.
     */
    private int totalCount = -1;
    /**
     * Number of items loaded in the current window; 0 marks the next response as a first page that
     * replaces the list instead of appending.
     */
    private int skip = 0;
    private int dataLimit = 20;
    private boolean fromAddMoney;
    /**
     * Set while a transaction request is pending so the week buttons can refuse to start another
     * one.
     */
    private boolean isHitInProgress = false;

    private SwitchCompat scHeaderOption;
    private TextView tvNoWallet;
    private TextView tvCreditLimit;

    /**
     * Ensures the switch listener is attached only once, even if getWalletInfo fails with 400 more
     * than once.
     */
    private boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_wallet);
        initViews();
        getIntentData();
        setAdapter();
        if (!fromAddMoney) {
            getWalletInfo();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The UserData extra is later read in onClick and changeWalletState, and it is passed
            // back in performBackAction.
            userData = (UserData) intent.getSerializableExtra(UserData.class.getName());
            valueEnabledPayment = intent.getLongExtra("VALUE_PAYMENT", 0);
            // When true, the wallet is loaded here and onCreate skips its own call, so exactly one
            // load happens per creation.
            fromAddMoney = intent.getBooleanExtra("is_updated", false);
            if (fromAddMoney) {
                getWalletInfo();
            }
        }
    }

    private void initViews() {
        rvWalletTransactions = findViewById(R.id.rv_TransactionHistory);
        tvCurrentWeek = findViewById(R.id.tv_CurrentWeek);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvCreditLimit = findViewById(R.id.tvCreditLimit);
        tvNoWallet = findViewById(R.id.tvNoWallet);
        ivNextWeek = findViewById(R.id.tv_NextWeek);
        ivPreWeek = findViewById(R.id.tv_PreWeek);
        tvHeader = findViewById(com.gokada.userapp.R.id.tvHeading);
        rlNoTaskView = findViewById(R.id.rl_NoTaskView);
        tvAddMoney = findViewById(R.id.tvAddMoney);
        ivAddMoney = findViewById(R.id.ivAddMoney);
        rl_Week = findViewById(R.id.rl_Week);
        scHeaderOption = findViewById(R.id.sc_header_option);
        AppCompatImageButton ibBack = findViewById(com.gokada.userapp.R.id.ibBack);
        Utils.setOnClickListener(this, ivNextWeek, ivPreWeek, ibBack, tvAddMoney, ivAddMoney);
        tvHeader.setText(R.string.customer_wallet);
        tvHeader.setAllCaps(true);
        // Initial window: endDate is now and startDate is six days earlier, so a window covers
        // seven calendar days. For example, if today is the 20th, the label reads "14-20" followed
        // by the month and year of endDate.
        endDate = DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        startDate = getSelectedDate(endDate, -6);
        tvCurrentWeek.setText(startDate.substring(8, 10) + "-" +
                endDate.substring(8, 10) + " " +
                DateUtils.getInstance().getMonthByDate(endDate) + " " +
                DateUtils.getInstance().getYearByDate(endDate));
        rvWalletTransactions.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses exact equality, so with 20 items the loading row is requested when position
                // 17 becomes the last completely visible one; the month in the label always comes
                // from endDate.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == walletTransactionAdapter.getItemCount() - RECYCLER_VISIBLE_THRESH_HOLD) {
                    walletTransactionAdapter.showLoading();
                }
            }
        });
    }

    /**
     * Calls the activate-wallet endpoint and then mirrors the switch's current checked state in
     * the UI. A failure leaves the screen as it is.
     */
    private void changeWalletState() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this)
                .activateWallet(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        if (scHeaderOption.isChecked()) {
                            ivAddMoney.setVisibility(View.VISIBLE);
                            tvAddMoney.setVisibility(View.VISIBLE);
                            rvWalletTransactions.setVisibility(View.VISIBLE);
                            rl_Week.setVisibility(View.VISIBLE);
                            tvNoWallet.setVisibility(View.GONE);
                            // Records locally that a wallet now exists, then reloads the wallet so
                            // the balance and transactions appear.
                            userData.getData().setWallet_exist(1);
                            getWalletInfo();
                        } else {
                            ivAddMoney.setVisibility(View.GONE);
                            tvAddMoney.setVisibility(View.GONE);
                            rvWalletTransactions.setVisibility(View.GONE);
                            rl_Week.setVisibility(View.GONE);
                            tvNoWallet.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    /**
     * Must run before any transaction response arrives, because the request callbacks use
     * walletTransactionAdapter and transactionItems.
     */
    private void setAdapter() {
        transactionItems = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(this);
        rvWalletTransactions.setLayoutManager(linearLayoutManager);
        walletTransactionAdapter = new WalletTransactionAdapter(this,
                transactionItems, this);
        rvWalletTransactions.setAdapter(walletTransactionAdapter);
    }

    private void getWalletInfo() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this)
                .getCustomerWallet(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, false) {
                    @Override
                    public void success(BaseModel baseModel) {

                        // A successful wallet fetch means a wallet exists, so the enable switch is
                        // hidden.
                        scHeaderOption.setVisibility(View.GONE);
                        CustomerWallet customerWallet = baseModel.toResponseModel(CustomerWallet.class);
                        tvCreditLimit.setText(getString(R.string.pay_later_limit) + " " + customerWallet.getCreditLimit());
                        // The credit-limit row is shown only for a positive limit; its text is set
                        // either way.
                        tvCreditLimit.setVisibility(customerWallet.getCreditLimit() > 0 ? View.VISIBLE : View.GONE);
                        // Kept for the top-up screen, which receives it as "wallet_balance" in
                        // onClick.
                        walletBalance = customerWallet.getWalletBalance();
                        tvWalletBalance.setText(String.valueOf(customerWallet.getWalletBalance()));
                        // Starts the first transaction page for the current window with the
                        // blocking loader.
                        getWalletTransactions(true);
                    }

                    @Override
                    public void failure(APIError error) {
                        // A 400 response is treated as "no wallet": the balance, list and week bar
                        // are hidden and the enable switch is shown. Other error codes change
                        // nothing here.
                        if (error.getStatusCode() == 400) {
                            ivAddMoney.setVisibility(View.GONE);
                            tvAddMoney.setVisibility(View.GONE);
                            tvCreditLimit.setVisibility(View.GONE);
                            tvWalletBalance.setVisibility(View.VISIBLE);
                            tvCreditLimit.setText(getString(R.string.pay_later_limit));
                            tvWalletBalance.setText("");
                            rvWalletTransactions.setVisibility(View.GONE);
                            rl_Week.setVisibility(View.GONE);
                            tvNoWallet.setVisibility(View.VISIBLE);
                            scHeaderOption.setVisibility(View.VISIBLE);
                            if(isFirstTime) {
                                isFirstTime = false;
                                scHeaderOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        changeWalletState();
                                    }
                                });
                            }

                        }
                    }
                });
    }

    /**
     * Fetches page offset of dataLimit items for startDate to endDate. The timezone parameter is
     * the negated offset in minutes.
     */
    private void getWalletTransactions(boolean showLoader) {
        isHitInProgress = true;
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("is_customer", 1)
                .add("start_date", startDate)
                .add("end_date", endDate)
                .add("limit", dataLimit)
                .add("off_set", offset)
                .add("is_pagination", 1)
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .build();
        RestClient.getApiInterface(this)
                .getWalletTransactions(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, showLoader, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        isHitInProgress = false;
                        // The response's data field is re-serialised to JSON and parsed back with
                        // a TypeToken so that it becomes a typed ArrayList of DataItem.
                        String json = new Gson().toJson(baseModel.data);
                        ArrayList<DataItem> pageItems = new Gson().fromJson(json, new TypeToken<ArrayList<DataItem>>() {
                        }.getType());
                        if (pageItems != null && !pageItems.isEmpty()) {
                            rvWalletTransactions.setVisibility(View.VISIBLE);
                            rlNoTaskView.setVisibility(View.GONE);
                            walletTransactionAdapter.setMore();
                            // Traced example: a first page of 20 gives offset 1, skip 20 and
                            // totalCount 20; a second page of 5 appends, giving offset 2, skip 25
                            // and totalCount 5.
                            totalCount = pageItems.size();
                            offset++;
                            // skip is 0 only on the first page after a reset, so the loading
                            // footer is removed only on appended pages.
                            if (skip == 0) {
                                transactionItems = pageItems;
                            } else {
                                walletTransactionAdapter.removeLoading();
                                transactionItems.addAll(pageItems);
                            }
                            walletTransactionAdapter.updateHistory(transactionItems);
                            skip = transactionItems.size();

                        } else {
                            // An empty page after at least one loaded page (for example totalCount
                            // 5 and skip 25) only removes the loading row. An empty first page,
                            // where totalCount is -1, shows the empty view and resets offset.
                            if (totalCount != -1 && totalCount <= skip) {
                                walletTransactionAdapter.removeLoading();
                            } else {
                                rlNoTaskView.setVisibility(View.VISIBLE);
                                rvWalletTransactions.setVisibility(View.GONE);
                                offset = 0;
                            }
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // Any failure, including one during load-more, hides the whole list and
                        // shows the empty view.
                        isHitInProgress = false;
                        rlNoTaskView.setVisibility(View.VISIBLE);
                        rvWalletTransactions.setVisibility(View.GONE);
                    }

                });

    }

    /**
     * Parses date, adds numberOfDay days through Calendar (which rolls across month and year
     * boundaries) and reformats it. If parsing fails, it returns the current time instead.
     * Locale.ENGLISH keeps the numeric pattern independent of the device locale.
     */
    private String getSelectedDate(String date, int numberOfDay) {
        String currentDate = DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        try {
            SimpleDateFormat
                    myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date inputDate = inputFormat.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(inputDate);
            c.add(Calendar.DATE, numberOfDay);

            currentDate = myFormat.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.gokada.userapp.R.id.ibBack:
                performBackAction();
                break;
            case R.id.ivAddMoney:
            case R.id.tvAddMoney:
                boolean isPaymentData = false;
                // Scans the payment methods of the first form setting; if any card method is
                // enabled, the top-up goes straight to AddWalletMoneyActivity, otherwise to
                // PaymentMethodActivity. This requires getFormSettings to have at least one entry.
                for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Constants.PaymentValue.CARD.value
                            && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {  // For Direct Wallet Top Up
                        isPaymentData = true;
                    }
                }
                if (isPaymentData) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    bundle.putString("payment_method", "4294967296");
                    bundle.putDouble("wallet_balance", walletBalance);
                    bundle.putLong("VALUE_PAYMENT", valueEnabledPayment);
                    Transition.startActivity(this, AddWalletMoneyActivity.class, bundle, false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    bundle.putParcelable("payment_method_data", new PaymentMethods());
                    bundle.putLong("VALUE_PAYMENT", valueEnabledPayment);
                    Transition.startActivity(this, PaymentMethodActivity.class, bundle, false);
                }
                break;
            case R.id.tv_NextWeek:
                // Refuses a week change while a page request is pending, so responses from two
                // windows cannot mix in the list.
                if (isHitInProgress) {
                    Utils.snackBar(this, R.string.please_wait_while_updating_data_text);
                    return;
                }
                // Resets paging so the next response is handled as a first page. The new window
                // starts on the old end day and adds six days, so adjacent windows share their
                // boundary day.
                offset = 0;
                totalCount = -1;
                skip = 0;
                rvWalletTransactions.setVisibility(View.GONE);
                rlNoTaskView.setVisibility(View.GONE);
                startDate = endDate;
                endDate = getSelectedDate(endDate, 6);
                tvCurrentWeek.setText(startDate.substring(8, 10) + "-" +
                        endDate.substring(8, 10) + " " +
                        DateUtils.getInstance().getMonthByDate(endDate) + " " +
                        DateUtils.getInstance().getYearByDate(endDate));
                // Clears the shared list before the request so that nothing stale remains if the
                // new window turns out empty.
                transactionItems.clear();
                getWalletTransactions(true);
                break;
            case R.id.tv_PreWeek:
                if (isHitInProgress) {
                    Utils.snackBar(this, R.string.please_wait_while_updating_data_text);
                    return;
                }
                // Mirror of the next-week case: the old start becomes the end, and the new start
                // is six days earlier.
                offset = 0;
                totalCount = -1;
                skip = 0;
                rvWalletTransactions.setVisibility(View.GONE);
                rlNoTaskView.setVisibility(View.GONE);
                endDate = startDate;
                startDate = getSelectedDate(startDate, -6);
                tvCurrentWeek.setText(startDate.substring(8, 10) + "-" +
                        endDate.substring(8, 10) + " " +
                        DateUtils.getInstance().getMonthByDate(endDate) + " " +
                        DateUtils.getInstance().getYearByDate(endDate));
                transactionItems.clear();
                getWalletTransactions(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * In multiple-workflow mode it clears back to MultipleWorkflowActivity with the UserData extra
     * and finishes every activity of this task with a slide-out animation. Otherwise it goes
     * through Transition to the home activity.
     */
    private void performBackAction() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        if (AppConfig.isMultipleWorkflow(this)) {
            Intent intent = new Intent(this, MultipleWorkflowActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
            ActivityCompat.finishAffinity(this);
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            Transition.startActivity(this, Transition.launchHomeActivity(), bundle, true);
        }
    }

    @Override
    public void onLoadMore() {
        // Fetches the next page without the blocking loader; offset and skip already point past
        // the loaded items.
        getWalletTransactions(false);
    }
}
