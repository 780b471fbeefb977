/*
 * Runs the checkout screen. The customer fills in pickup, delivery or appointment cards, picks a
 * delivery-type template and an optional repeat schedule, and then submits. onCreate reads
 * UserData and the selected categories from the intent, wires the cart summary and builds the
 * starting cards for the configured workflow. Each card is a TaskCustomView whose JobDetails is
 * held in pickupArrayList or deliveryArrayList, at the same index as its view in the matching
 * layout. A submit runs proceedToPayClick, isValidateTask, the time-window check,
 * postTimeSetValidations and the optional route request, then createTask, which prices the job or
 * posts it directly. Results from child screens come back through onActivityResult and go to the
 * card last reported through setTaskItemPosition.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydedex.HippoConfig;
import com.sydedex.UnreadCount;
import com.mivalio.R;
import com.mivalio.adapters.CartAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.customviews.TaskCustomView;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.BottomOptionChooser;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.listener.JobItemListener;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.UniversalPojo;
import com.mivalio.models.googledirections.DirectionMatrix;
import com.mivalio.models.jungleworks.DirectionData;
import com.mivalio.models.jungleworks.DistanceMatrix;
import com.mivalio.models.pricing.CustomPricing;
import com.mivalio.models.pricing.Data;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.subtask.TableData;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.ChildItem;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParamJson;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.DocumentUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements JobItemListener so each TaskCustomView card can report itself as active, ask the
 * other cards to collapse and report its own removal. The activity then keeps its two JobDetails
 * lists and two task layouts in step.
 */
public class CheckOutActivity extends BaseActivity implements View.OnClickListener, JobItemListener {
    /**
     * Pricing state for the job. It is created in onCreate and set to null when the pricing call
     * succeeds and when request 509 returns. getCommonParamsBuilder reads toll taxes from it only
     * while it and its data are non-null.
     */
    private SendPaymentForTask sendPaymentForTask;
    /**
     * Route totals, filled only by the way-point request in getTotalDistanceFromWayPoint.
     * setParamsOfCustomFields copies them into the job_distance and totalTimeTaken custom fields,
     * so both are null for any request built before a route has been fetched.
     */
    private String totalTime, totalDistance;
    private TextView tvSubTotal;
    public boolean distanceEnabled;
    private NestedScrollView svCheckout;
    private TextView tvHippoChatCount;
    private LinearLayout llDeliveryTaskList;
    /**
     * Together with currentTaskPosition, names the card that the no-argument getCustomTaskView
     * returns. setTaskItemPosition sets both, and camera, gallery, document, table, address,
     * barcode and permission results are then delivered to that card.
     */
    private boolean isPickupPosition;
    private LinearLayout llPickupTaskList;
    /**
     * Index of the active card within the list chosen by isPickupPosition. It matches the list
     * index because views and JobDetails are added and removed at the same positions.
     */
    private int currentTaskPosition;
    private int mRideType;
    private DrawerLayout mDrawerLayout;
    /**
     * Text shown by setRideType when the ride type is 1. It stays empty until setPoolingMessage
     * supplies it.
     */
    private String mPoolingMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Log.e("activity", "Checkout Activity");
        mActivity = this;
        UIManager.isGetSuperCategoriesInProgress = false;
        sendPaymentForTask = new SendPaymentForTask();
        // The rest of the screen reads userData.getData().getFormSettings().get(0) constantly, so
        // this extra must be present and must hold at least one form setting.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        Utils.initializeHippo(CheckOutActivity.this, userData);
        // Used by getSubTotal and getJobDescription only when the app has multiple categories and
        // is not N-level, so it may be absent in other setups.
        seletedServicesArrayList = (List<Category>) getIntent().getExtras().getSerializable("selected_services_list");
        // Messages passed in when the screen is relaunched after a booking attempt. A success
        // message takes priority over a failure message, and both snack bars are anchored on the
        // description field.
        if (getIntent().getStringExtra("success_message") != null)
            Utils.snackbarSuccess(mActivity, getIntent().getStringExtra("success_message"), findViewById(R.id.etDescription));
        else if (getIntent().getStringExtra("failure_message") != null)
            Utils.snackBar(mActivity, getIntent().getStringExtra("failure_message"), findViewById(R.id.etDescription));
        // With one workflow, one category and no N-level catalogue, this screen acts as the root,
        // and the top-left button shows a menu icon that opens the side drawer. Otherwise it is a
        // back arrow and the drawer is locked closed. The ibBack case in onClick and
        // performBackAction test the same condition.
        if (!AppConfig.isMultipleWorkflow(mActivity) && !Utils.isMultipleCategoryApp() && !userData.getData().getFormSettings().get(0).getIsNlevel())
            ((AppCompatImageButton) findViewById(com.gokada.userapp.R.id.ibBack)).setImageResource(R.drawable.ic_icon_menu_white);
        else {
            ((AppCompatImageButton) findViewById(com.gokada.userapp.R.id.ibBack)).setImageResource(R.drawable.ic_back);
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Both lists must exist before initializeFields and setPredefinedTasks. Card creation,
        // setMultiplePoints and the adapters read their sizes.
        pickupArrayList = new ArrayList<>();
        deliveryArrayList = new ArrayList<>();
        // initializeFields runs before showPaymentSlider, so when it sets the proceed button
        // label, paymentMethodEnabled is still false. The label is set again further down once
        // payment settings are known.
        initializeFields();
        showPaymentSlider();
        hippoNotificationHandle();
        setHippoCount();
        // The agent-count stepper appears only when the multiple-agents setting is 1 and the flow
        // does not end in provider selection. That is the case when providers are hidden or the
        // form is not N-level.
        if ((!AppConfig.isShowServiceProviders(CheckOutActivity.this) || !userData.getData().getFormSettings().get(0).getIsNlevel())
                && AppConfig.getIsMultipleAgents(this) == 1) {
            llNumberOfAgents.setVisibility(View.VISIBLE);
        }
        // Replaces the word for driver in the label with the fleet name from Utils.callFleetAs.
        String hint = getString(R.string.number_of_drivers).replace(getString(R.string.Driver), Utils.callFleetAs(CheckOutActivity.this, true));
        tvNumberOfAgents.setText(hint);
        // Scrolls to the top both now and again after the cart list has laid out. The list's late
        // layout could otherwise leave the scroll view part-way down.
        rvCart.post(() -> {
            svCheckout.scrollTo(0, 0);
        });
        svCheckout.scrollTo(0, 0);
        // Forms that are not N-level turn provider selection off in AppConfig. The button label
        // below, getCommonParamsBuilder and createTask then read false.
        if (!userData.getData().getFormSettings().get(0).getIsNlevel())
            AppConfig.setShowServiceProviders(mActivity, false);
        // Final proceed label. It asks to pick a provider when providers are shown, reads as
        // "proceed to pay" when a payment method is enabled, and otherwise reads as "submit".
        if (AppConfig.isShowServiceProviders(mActivity)) {
            tvProceedToPay.setText(getString(R.string.select_driver_text).replace(getString(R.string.driver_en), Utils.callFleetAs(CheckOutActivity.this, true)));
        } else if (paymentMethodEnabled)
            tvProceedToPay.setText(getString(R.string.proceed_to_pay));
        else
            tvProceedToPay.setText(getString(R.string.submit));
        // Cards are created before templates are requested, because the template response is
        // written into the first pickup and the first delivery card. The null argument selects the
        // first configured template.
        setPredefinedTasks();
        setupDeliveryTypeTemplates(null);
        AppManager.getInstance().checkAppInSoftUpdate(this);
    }

    /**
     * Creates the starting cards for the workflow, where true hides a card's remove control. In
     * workflow 0 (pickup and delivery), multi-task mode only shows both add buttons. Otherwise it
     * adds a fixed pickup, plus a fixed delivery when force-pickup-delivery is 1, or a removable
     * pickup and the add-delivery button. Workflows 1 and 2 get one fixed card. Workflows 3 and 4
     * get a fixed pickup or delivery, or just the add button in multi-task mode. Any other value
     * adds nothing.
     */
    private void setPredefinedTasks() {
        switch (userData.getData().getFormSettings().get(0).getWorkFlow()) {
            case 0:
                if (AppConfig.isMultipleTaskAllowed(CheckOutActivity.this)) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                    tvAddDelivery.setVisibility(View.VISIBLE);
                } else {
                    if (userData.getData().getFormSettings().get(0).getForcePickupDelivery() == 1) {
                        addAnotherPickup(true);
                        addAnotherDelivery(true);
                    } else {
                        addAnotherPickup(false);
                        tvAddDelivery.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
            case 2:
                addAnotherPickup(true);
                break;
            case 3:
                if (AppConfig.isMultipleTaskAllowed(CheckOutActivity.this)) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                } else {
                    addAnotherPickup(true);
                }
                break;
            case 4:
                if (AppConfig.isMultipleTaskAllowed(CheckOutActivity.this)) {
                    tvAddDelivery.setVisibility(View.VISIBLE);
                } else {
                    addAnotherDelivery(true);
                }
                break;
        }
    }

    /**
     * Hides the chat badge and registers an unread-count callback with the chat SDK.
     * onActivityResult calls this again after request 512 returns with a fresh userData.
     */
    private void setHippoCount() {
        tvHippoChatCount.setVisibility(View.GONE);
        HippoConfig.getInstance().setCallbackListener(new UnreadCount() {
            @Override
            public void count(final int i) {
                Log.e(SideMenuTransition.class.getName(), "Count :: " + i);
                // The count callback may arrive off the main thread, so the badge update is posted
                // to the UI thread. The badge is shown only for counts above zero.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvHippoChatCount.setText(String.valueOf(i));
                        tvHippoChatCount.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void unreadCountFor(int i) {
            }
        });
    }

    /**
     * Looks up and wires every view the screen uses, fills the cart list and sets the initial
     * labels and visibility. It must run before setPredefinedTasks, because card creation uses
     * svCheckout, both task-list layouts and both add buttons found here.
     */
    private void initializeFields() {
        final TextView tvTitle = findViewById(com.gokada.userapp.R.id.tvHeading);
        tvProceedToPay = findViewById(R.id.tvProceedToPay);
        svCheckout = findViewById(R.id.svCheckout);
        tvHippoChatCount = mActivity.findViewById(R.id.tvHippoCount);
        final LinearLayout llCartView = findViewById(R.id.llCartView);
        RelativeLayout rlCartHeader = findViewById(R.id.rlCartHeader);
        llCartChild = findViewById(R.id.llCartChild);
        tvCartAction = findViewById(R.id.tvCartAction);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        rvCart = findViewById(R.id.rvCart);
        tvCartSize = findViewById(R.id.tvCartSize);
        ibArrow = findViewById(R.id.ibArrow);
        etDescription = findViewById(R.id.etDescription);
        llNumberOfAgents = findViewById(R.id.ll_number_of_agents);
        ImageButton ibAddButton = findViewById(R.id.ibAddButton_agents);
        ImageButton ibMinusButton = findViewById(R.id.ibMinusButton_agents);
        tvQuantityAgents = findViewById(R.id.tvQuantity_agents);
        tvNumberOfAgents = findViewById(R.id.tvNumberOfAgents);
        llPickupTaskList = findViewById(R.id.llPickupTaskList);
        llDeliveryTaskList = findViewById(R.id.llDeliveryTaskList);
        tvAddPickup = findViewById(R.id.tvAddPickup);
        tvAddDelivery = findViewById(R.id.tvAddDelivery);
        tbRepeatTask = findViewById(R.id.tbRepeatTask);
        rlRepeatTask = findViewById(R.id.rlRepeatTask);
        llDeliveryType = findViewById(R.id.llDeliveryType);
        tvDeliveryTypeValue = findViewById(R.id.tvDeliveryTypeValue);
        // The repeat-task row is visible only when isRecurringEnable allows it. This is decided
        // once, at creation.
        rlRepeatTask.setVisibility(isRecurringEnable() ? View.VISIBLE : View.GONE);
        tvRepeatTaskSummary = findViewById(R.id.tvRepeatTaskSummary);
        rlDescriptionHeader = findViewById(R.id.rlDescriptionHeader);
        ivGshop = findViewById(R.id.ivGshop);
        ivGshop.setVisibility(View.VISIBLE);
        // N-level forms title the screen as checkout, and all others as details.
        if (userData.getData().getFormSettings().get(0).getIsNlevel())
            tvTitle.setText(getString(R.string.checkout));
        else
            tvTitle.setText(getString(R.string.details));
        rvCart.setLayoutManager(new LinearLayoutManager(CheckOutActivity.this));
        rvCart.setNestedScrollingEnabled(false);
        // The cart adapter and setCartSize both read Dependencies.getSelectedProductsArrayList(),
        // so the badge count and the list show the same products.
        rvCart.setAdapter(new CartAdapter(this, Dependencies.getSelectedProductsArrayList()));
        // All of these route to onClick, which first passes through Utils.preventMultipleClicks.
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), tvProceedToPay, rlCartHeader, tvCartAction,
                ibAddButton, ibMinusButton, tvAddPickup, tvAddDelivery, rlRepeatTask, llDeliveryType,
                rlDescriptionHeader, ivGshop);
        // Checking the toggle with no schedule yet opens the repeat screen by clicking
        // rlRepeatTask. With a schedule, it shows the summary if that is non-empty. Unchecking
        // only hides the summary and keeps repeatTaskModel, which is why createTask also tests
        // isChecked before taking the recurring path.
        tbRepeatTask.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (repeatTaskModel == null) {
                    Log.e(TAG, "On Check Changed :: Repeat Task Click");
                    rlRepeatTask.performClick();
                } else {
                    tvRepeatTaskSummary.setVisibility(Utils.isEmpty(repeatTaskModel.getSummary()) ? View.GONE : View.VISIBLE);
                }
            } else {
                tvRepeatTaskSummary.setVisibility(View.GONE);
            }
        });
        // For N-level apps, the collapsed cart header shows the subtotal with the currency code in
        // front.
        if (AppConfig.getIsNLevelApp(mActivity)) {
            tvCartAction.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(getSubTotal())));
        }
        setCartSize();
        // 90 degrees marks the cart as collapsed and -90 as expanded. The rlCartHeader case in
        // onClick flips between the two.
        ibArrow.setRotation(90);
        // Lets the description field scroll inside itself, showing at most five lines, instead of
        // growing the page.
        etDescription.setScroller(new Scroller(this));
        etDescription.setMaxLines(5);
        etDescription.setVerticalScrollBarEnabled(true);
        etDescription.setMovementMethod(new ScrollingMovementMethod());
        etDescription.setOnTouchListener((v, event) -> {
            // Keep the parent scroll view from intercepting touches while the description scrolls.
            if (v.getId() == R.id.etDescription) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // Returning false leaves the touch to the EditText, so typing and cursor placement
            // still work.
            return false;
        });
        if (AppConfig.isShowServiceProviders(mActivity)) {
            tvProceedToPay.setText(getString(R.string.select_driver_text).replace(getString(R.string.driver_en), Utils.callFleetAs(CheckOutActivity.this, true)));
        } else if (paymentMethodEnabled)
            tvProceedToPay.setText(getString(R.string.proceed_to_pay));
        else
            tvProceedToPay.setText(getString(R.string.submit));
        // The cart section exists only for N-level forms, where products were chosen before
        // checkout.
        llCartView.setVisibility(userData.getData().getFormSettings().get(0).getIsNlevel() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the window checked by Utils.preventMultipleClicks are ignored for
        // every view on this screen.
        if (!Utils.preventMultipleClicks()) return;
        switch (v.getId()) {
            case R.id.tvHome:
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case com.gokada.userapp.R.id.ibBack:
                // Same root-screen test as in onCreate: on the root screen the button opens the
                // drawer, and otherwise it goes back.
                if (!AppConfig.isMultipleWorkflow(mActivity) && !Utils.isMultipleCategoryApp() &&
                        !userData.getData().getFormSettings().get(0).getIsNlevel())
                    mDrawerLayout.openDrawer(Gravity.START);
                else
                    performBackAction();
                break;
            case R.id.tvAddPickup:
                // A pickup added by the button has its remove control hidden, while a delivery
                // added by its button below stays removable.
                addAnotherPickup(true);
                break;
            case R.id.tvAddDelivery:
                addAnotherDelivery(false);
                break;
            case R.id.rlCartHeader:
                // Expanding the cart hides the header's subtotal and points the arrow up.
                // Collapsing reverses both.
                if (llCartChild.getVisibility() == View.GONE) {
                    llCartChild.setVisibility(View.VISIBLE);
                    tvCartAction.setVisibility(View.INVISIBLE);
                    ibArrow.setRotation(-90);
                } else {
                    llCartChild.setVisibility(View.GONE);
                    ibArrow.setRotation(90);
                    tvCartAction.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvProceedToPay:
                proceedToPayClick();
                break;
            case R.id.ibAddButton_agents:
                // Keeps the agent count between 1 and 9. At 9 the plus does nothing, and at 1 the
                // minus does nothing. The value is sent as no_of_agents in getCommonParamsBuilder.
                if (agentNumber < 9)
                    tvQuantityAgents.setText(String.valueOf(++agentNumber));
                break;
            case R.id.ibMinusButton_agents:
                if (agentNumber > 1)
                    tvQuantityAgents.setText(String.valueOf(--agentNumber));
                break;
            case R.id.rlDescriptionHeader:
                // Toggles the description field, then scrolls to the bottom after the next layout
                // pass so a newly shown field is in view.
                etDescription.setVisibility(etDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                svCheckout.post(new Runnable() {
                    @Override
                    public void run() {
                        svCheckout.fullScroll(View.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.rlRepeatTask:
                Log.e(TAG, "Repeat Task Click");
                Bundle bundle = new Bundle();
                // The schedule starts at the earliest task time. It is written into an existing
                // model only when non-zero, so a screen with no timed cards keeps the model's
                // earlier start.
                long startDate = getRecurringStartDate();
                if (repeatTaskModel != null && startDate != 0) {
                    repeatTaskModel.setStartDate(startDate);
                }
                bundle.putLong("repeat_task_start_date", startDate);
                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                // Request 519 comes back to onActivityResult, which stores the returned schedule
                // and syncs the toggle.
                Transition.transitForResult(this, RepeatTaskActivity.class, 519, bundle);
                break;
            case R.id.llDeliveryType:
                openTemplateChooser();
                break;
            case R.id.ivGshop:
                // Opens the linked app if it is installed, or its store page otherwise. The launch
                // intent can still be null for an installed package, in which case nothing opens.
                if (Utils.isPackageInstalled("com.Gshop.customer", mActivity.getPackageManager())) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.Gshop.customer");
                    // null check in case the package name was not found
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.Gshop.customer"));
                    mActivity.startActivity(i);
                }
                break;
        }
    }

    /**
     * Returns the smallest task time over all pickup and delivery cards, or 0 when there are none.
     * After setTimeChecks, every delivery is later than the first pickup, so with pickups present
     * the result is the earliest pickup. Example: pickups at 10:00 and 09:00 with one delivery
     * give a delivery time of 11:00 and a result of 09:00.
     */
    private long getRecurringStartDate() {
        setTimeChecks(); // the delivery times follow the chosen pickup time, as they will on submit
        ArrayList<JobDetails> mJobArrayList = new ArrayList<>();
        if (Utils.hasData(pickupArrayList)) {
            mJobArrayList.addAll(pickupArrayList);
        }
        if (Utils.hasData(deliveryArrayList)) {
            mJobArrayList.addAll(deliveryArrayList);
        }
        long startDate = 0;
        if (!Utils.isEmpty(mJobArrayList)) {
            startDate = mJobArrayList.get(0).getPickupTime();
            for (JobDetails details : mJobArrayList) {
                if (details.getPickupTime() < startDate) {
                    startDate = details.getPickupTime();
                }
            }
        }
        return startDate;
    }

    /**
     * Adds one delivery card (layout 4). In the delivery-only workflow, it fills the vendor's
     * contact details when the pre-fill setting is 1 or 2. It then chooses a starting address,
     * renders a TaskCustomView and appends the view and the JobDetails at the same index.
     * hideRemove hides the card's remove control.
     */
    private void addAnotherDelivery(boolean hideRemove) {
        if (Utils.isEmpty(deliveryArrayList)) {
            deliveryArrayList = new ArrayList<>();
        }
        String address;
        double latitude, longitude;
        JobDetails deliveryDetails = new JobDetails();
        deliveryDetails.setLayoutType(4);
        deliveryDetails.setHideRemove(hideRemove);
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 4 && (AppConfig.getShowPreFilledData(mActivity) == 1 || AppConfig.getShowPreFilledData(mActivity) == 2)) {
            deliveryDetails.setPhoneNumber(userData.getData().getVendorDetails().getPhoneNo());
            deliveryDetails.setUsername(userData.getData().getVendorDetails().getFirstName() + " " + userData.getData().getVendorDetails().getLastName());
            deliveryDetails.setEmail(userData.getData().getVendorDetails().getEmail());
        }
        String pickup_address = getIntent().getStringExtra("pickup_address");
        int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();
        // In the delivery-only workflow, the pickup_address extras from the intent become the
        // delivery location, and the coordinates default to 0.0 when absent.
        if (!Utils.isEmpty(pickup_address) && workFlow == 4) {
            address = getIntent().getStringExtra("pickup_address");
            latitude = getIntent().getDoubleExtra("pickup_latitude", 0.0);
            longitude = getIntent().getDoubleExtra("pickup_longitude", 0.0);
        } else {
            address = Dependencies.getLastSelectedProductAddress();
            Location mlocation = Dependencies.getLastSelectedProductLocation();
            final Location filterLocation = LocationUtils.getFilterLocation(CheckOutActivity.this);
            final String filterAddress = LocationUtils.getFilterAddress(CheckOutActivity.this);
            // Delivery-only workflow: the last selected product's address and location come first,
            // then the saved filter location. If neither has both an address and a location, the
            // card starts blank at 0,0.
            if (workFlow == 4) {
                if (!Utils.isEmpty(address) && !Utils.isEmpty(mlocation)) {
                    latitude = mlocation.getLatitude();
                    longitude = mlocation.getLongitude();
                } else if (!Utils.isEmpty(filterAddress) && !Utils.isEmpty(filterLocation)) {
                    latitude = filterLocation.getLatitude();
                    longitude = filterLocation.getLongitude();
                    address = filterAddress;
                } else {
                    address = "";
                    latitude = longitude = 0.0d;
                }
            } else if (workFlow == 0) {
                if (!Utils.isEmpty(address) && !Utils.isEmpty(mlocation)) {
                    latitude = mlocation.getLatitude();
                    longitude = mlocation.getLongitude();
                } else {
                    address = "";
                    latitude = longitude = 0.0d;
                }
            } else {
                address = "";
                latitude = longitude = 0.0d;
            }
        }
        deliveryDetails.setLatitude(latitude);
        deliveryDetails.setLongitude(longitude);
        deliveryDetails.setAddress(address);
        TaskCustomView view = new TaskCustomView(CheckOutActivity.this, userData, seletedServicesArrayList);
        // render runs before the add below, so its last argument is true only for the first
        // delivery card.
        View customView = view.render(deliveryDetails, svCheckout, Utils.isEmpty(deliveryArrayList));
        llDeliveryTaskList.addView(customView);
        llDeliveryTaskList.setVisibility(View.VISIBLE);
        deliveryArrayList.add(deliveryDetails);

        // The list always holds at least one card after the add, so the button now offers another
        // delivery.
        if (!deliveryArrayList.isEmpty()) {
            tvAddDelivery.setText(R.string.add_another_delivery);
        }
        // In single-task mode the button disappears once the one delivery card exists. In workflow
        // 0 multi-task mode, setMultiplePoints then sets the final visibility.
        if (!AppConfig.isMultipleTaskAllowed(CheckOutActivity.this))
            tvAddDelivery.setVisibility(View.GONE);
        setMultiplePoints();
    }

    /**
     * Adds one pickup or appointment card. Workflow 0 uses layout 3, and other workflows use their
     * own number. Vendor contact pre-fill (setting 1 or 2) applies in every workflow, unlike
     * deliveries. A new card copies the last pickup's time, so a second card added after one set
     * to 14:30 starts at 14:30.
     */
    private void addAnotherPickup(boolean hideRemove) {
        if (Utils.isEmpty(pickupArrayList)) {
            pickupArrayList = new ArrayList<>();
        }
        String address;
        double latitude;
        double longitude;
        JobDetails pickupDetails = new JobDetails();
        pickupDetails.setHideRemove(hideRemove);
        if (AppConfig.getShowPreFilledData(mActivity) == 1 || AppConfig.getShowPreFilledData(mActivity) == 2) {
            pickupDetails.setPhoneNumber(userData.getData().getVendorDetails().getPhoneNo());
            pickupDetails.setUsername(userData.getData().getVendorDetails().getFirstName() + " " + userData.getData().getVendorDetails().getLastName());
            pickupDetails.setEmail(userData.getData().getVendorDetails().getEmail());
        }
        if (Utils.hasData(pickupArrayList)) {
            pickupDetails.setPickupTime(pickupArrayList.get(pickupArrayList.size() - 1).getPickupTime());
        }
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 0)
            pickupDetails.setLayoutType(3);
        else
            pickupDetails.setLayoutType(userData.getData().getFormSettings().get(0).getWorkFlow());
        String pickup_address = getIntent().getStringExtra("pickup_address");
        // An intent pickup address wins in any workflow. Without one, workflows 1 to 3 try the
        // product address and then the filter location. Workflow 0 uses only the filter location,
        // and anything else starts blank at 0,0.
        if (pickup_address != null && !pickup_address.isEmpty()) {
            address = getIntent().getStringExtra("pickup_address");
            latitude = getIntent().getDoubleExtra("pickup_latitude", 0.0);
            longitude = getIntent().getDoubleExtra("pickup_longitude", 0.0);
        } else {
            int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();
            address = Dependencies.getLastSelectedProductAddress();
            Location mlocation = Dependencies.getLastSelectedProductLocation();
            final Location filterLocation = LocationUtils.getFilterLocation(CheckOutActivity.this);
            final String filterAddress = LocationUtils.getFilterAddress(CheckOutActivity.this);
            if (workFlow == 1 || workFlow == 2 || workFlow == 3) {
                if (!Utils.isEmpty(address) && !Utils.isEmpty(mlocation)) {
                    latitude = mlocation.getLatitude();
                    longitude = mlocation.getLongitude();
                } else if (!Utils.isEmpty(filterAddress) && !Utils.isEmpty(filterLocation)) {
                    latitude = filterLocation.getLatitude();
                    longitude = filterLocation.getLongitude();
                    address = filterAddress;
                } else {
                    address = "";
                    latitude = longitude = 0.0d;
                }
            } else if (workFlow == 0) {
                if (!Utils.isEmpty(filterAddress) && !Utils.isEmpty(filterLocation)) {
                    latitude = filterLocation.getLatitude();
                    longitude = filterLocation.getLongitude();
                    address = filterAddress;
                } else {
                    address = "";
                    latitude = longitude = 0.0d;
                }
            } else {
                address = "";
                latitude = longitude = 0.0d;
            }
        }
        pickupDetails.setLatitude(latitude);
        pickupDetails.setLongitude(longitude);
        pickupDetails.setAddress(address);

        TaskCustomView view = new TaskCustomView(CheckOutActivity.this, userData, seletedServicesArrayList);
        // render runs before the card is added to the list, so its last argument is true only for
        // the first pickup card.
        View customView = view.render(pickupDetails, svCheckout, Utils.isEmpty(pickupArrayList));
        llPickupTaskList.addView(customView);
        llPickupTaskList.setVisibility(View.VISIBLE);
        pickupArrayList.add(pickupDetails);
        if (!pickupArrayList.isEmpty()) {
            tvAddPickup.setText(R.string.add_another_pickup);
        }
        // In single-task mode the add button disappears after the first pickup, which leaves only
        // the card created by setPredefinedTasks.
        if (!AppConfig.isMultipleTaskAllowed(CheckOutActivity.this))
            tvAddPickup.setVisibility(View.GONE);
        setMultiplePoints();
    }

    /**
     * The system back key follows the same rules as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Closes an open drawer first. N-level and multi-category apps leave either to
     * NLevelWorkFlowActivity, when this is the last activity, or back to the caller with RESULT_OK
     * and the current userData. Multiple-workflow apps reopen MultipleWorkflowActivity. The root
     * screen needs a second press within 2000 ms: presses at 0 and 1500 ms exit, while a second
     * press at 2500 ms only shows the hint again.
     */
    public void performBackAction() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else {
            if (Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                if (Utils.isLastActivity(this)) {
                    Transition.exit(this, NLevelWorkFlowActivity.class, bundle);
                } else {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                if (AppConfig.isMultipleWorkflow(mActivity)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Intent intent = new Intent(CheckOutActivity.this, MultipleWorkflowActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                } else {
                    long curTime = System.currentTimeMillis();
                    // lastBackPressed starts at 0, so the first press always shows the tap-again
                    // hint rather than exiting.
                    if (curTime - lastBackPressed > 2000) {
                        Utils.snackBar(CheckOutActivity.this, getString(R.string.tap_again_to_exit_text), etDescription);
                        lastBackPressed = curTime;
                    } else Transition.exit(CheckOutActivity.this);
                }
            }
        }
    }

    /**
     * Passes a side-menu tap to SideMenuTransition together with the current payment value and the
     * drawer, so menu actions can close it.
     */
    public void sideMenuClick(View view) {
        SideMenuTransition.sideMenuClick(view, mActivity, userData, valueEnabledPayment, mDrawerLayout);
    }

    /**
     * Counts units, not products. Two products with quantities 2 and 3 show 5.
     */
    private void setCartSize() {
        int size = 0;
        for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
            size += Dependencies.getSelectedProductsArrayList().get(i).getSelectedQuantity();
        }
        tvCartSize.setText(String.valueOf(size));
    }

    /**
     * Routes child-screen results by request code. Repeat-schedule and payment or agent results
     * update activity state, request 512 reloads userData, and the remaining picker, scanner and
     * address results go to the active card from getCustomTaskView(). Codes not listed fall
     * through to the barcode check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 519:
                // A returned schedule checks the toggle, which only updates the summary now that
                // repeatTaskModel is set. A cancel with no earlier schedule unchecks the toggle
                // that opened this screen, and a cancel with an earlier schedule leaves everything
                // as it was.
                if (resultCode == RESULT_OK && data != null) {
                    repeatTaskModel = data.getParcelableExtra("repeat_task_detail");
                    tbRepeatTask.setChecked(true);
                    tvRepeatTaskSummary.setText(repeatTaskModel.getSummary());
                    tvRepeatTaskSummary.setVisibility(Utils.isEmpty(repeatTaskModel.getSummary()) ? View.GONE : View.VISIBLE);
                }
                if (repeatTaskModel == null) {
                    tbRepeatTask.setChecked(false);
                }
                break;
            case 509:
                // Returning from the payment or agent screen (request 509) drops the pricing
                // state, so the next build of the parameters reads no toll taxes from it.
                sendPaymentForTask = null;
                break;
            case 502:
                if (resultCode == RESULT_OK) {
                    TaskCustomView customTaskView = getCustomTaskView();
                    if (customTaskView != null) {
                        customTaskView.onCameraImagePicked();
                    }
                }
                break;
            case 503:
                if (resultCode == RESULT_OK) {
                    TaskCustomView customTaskView = getCustomTaskView();
                    if (customTaskView != null) {
                        customTaskView.onGalleryImagePicked(data.getData());
                    }
                }
                break;
            case 548:
                if (resultCode == RESULT_OK && data != null) {
                    TaskCustomView customTaskView = getCustomTaskView();
                    Item model = (Item) data.getSerializableExtra(Item.class.getName());
                    if (customTaskView != null) {
                        customTaskView.updateTableFields(model);
                    }
                }
                break;
            case 512:
                if (resultCode == RESULT_OK && data.getExtras() != null) {
                    // Replaces userData with the copy returned by request 512, then rebuilds the
                    // side menu and re-registers the chat badge callback.
                    userData = (UserData) data.getExtras().getSerializable(UserData.class.getName());
                    if (userData != null) {
                        SideMenuTransition.setSliderUI(mActivity, userData);
                    }
                    setHippoCount();
                }
                break;
            case 513:
                if (resultCode == RESULT_OK) {
                    Log.i("address", data.getStringExtra("address"));
                    String address = data.getStringExtra("address");
                    // An address with exactly two ",\n" separators is read as name, phone,
                    // address. Example: "Name,\n12345,\nMain St" yields name "Name" and phone
                    // "12345". Removing both leaves ",\n,\nMain St", and removing ",\n,\n" leaves
                    // "Main St" as the address. Name and phone are written to the card only when
                    // at least one of them is non-empty.
                    if (Utils.count(address, ",\n") == 2) {
                        String[] addresses = address.split(",");
                        final String name = Utils.getStringFromArray(addresses, 0).trim();
                        final String phone = Utils.getStringFromArray(addresses, 1).trim();
                        String replacedstr = address.replace(name, "");
                        replacedstr = replacedstr.replace(phone, "");
                        replacedstr = replacedstr.replace(",\n,\n", "");
                        replacedstr = replacedstr.trim();
                        TaskCustomView customTaskView = getCustomTaskView();
                        if (customTaskView != null) {
                            customTaskView.setTaskAddress(replacedstr, data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                            if (!Utils.isEmpty(name) || !Utils.isEmpty(phone)) {
                                customTaskView.setNameAndPhone(name, phone);
                            }
                        }
                    } else {
                        TaskCustomView customTaskView = getCustomTaskView();
                        if (customTaskView != null) {
                            customTaskView.setTaskAddress(address, data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                        }
                    }
                }
                break;
            case 546:
                if (data == null) {
                    // A cancelled document picker returns no data, and the card is left untouched.
                    return;
                }
                final Uri uri = data.getData();
                // Resolving the picked Uri to a file path can be slow, so it runs in the
                // background behind a progress dialog, and the result is checked back on the main
                // thread.
                new AsyncTask<Uri, Integer, String>() {

                    @Override
                    protected void onPreExecute() {
                        ProgressDialog.show(CheckOutActivity.this);
                    }

                    @Override
                    protected String doInBackground(Uri... params) {
                        return DocumentUtils.getFilePath(CheckOutActivity.this, params[0]);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        ProgressDialog.dismiss();
                        // Only PDF, CSV, Word, PowerPoint, Excel and plain-text MIME types reach
                        // the card. An unresolved path or any other type shows the
                        // unsupported-document alert.
                        if (!Utils.isEmpty(result) && Utils.getMimeType(result) != null) {
                            if (Utils.getMimeType(result).equals(
                                    "application/pdf") || Utils.getMimeType(result).equals("text/csv") || Utils.getMimeType(
                                    result).equals("text/comma-separated-values") || Utils.getMimeType(result).equals(
                                    "application/msword") || Utils.getMimeType(result).equals(
                                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document") || Utils.getMimeType(
                                    result).equals(
                                    "application/vnd.ms-powerpoint") || Utils.getMimeType(result).equals(
                                    "application/vnd.openxmlformats-officedocument.presentationml.presentation") || Utils.getMimeType(
                                    result).equals(
                                    "application/vnd.ms-excel") || Utils.getMimeType(result).equals(
                                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
                                    Utils.getMimeType(result).equals("text/plain")) {
                                TaskCustomView customTaskView = getCustomTaskView();
                                if (customTaskView != null) {
                                    customTaskView.onDocumentPicked(result);
                                }
                            } else {
                                new AlertDialog.Builder(CheckOutActivity.this).message(getResources().getString(R.string.unsupported_documented_added)).button(R.string.ok_text).build().show();
                            }
                        } else {
                            new AlertDialog.Builder(CheckOutActivity.this).message(getResources().getString(R.string.unsupported_documented_added)).button(R.string.ok_text).listener((code, bundle) -> {
                            }).build().show();
                        }
                    }
                }.execute(uri);
                break;
            default:
                // Barcode scans come back with the ZXing request code. Null contents means the
                // scan was cancelled, and that case only shows a snack bar.
                if (IntentIntegrator.REQUEST_CODE == requestCode) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (scanResult != null) {
                        if (scanResult.getContents() == null) {
                            Utils.snackBar(CheckOutActivity.this, getString(R.string.canceled_text));
                        } else {
                            TaskCustomView customTaskView = getCustomTaskView();
                            if (customTaskView != null) {
                                customTaskView.onBarcodeScanned(scanResult.getContents());
                            }
                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * A non-zero payment value from the user data turns payment on. The payment method row is
     * shown only when a promo is required or the payment value is not cash. Example: cash with no
     * promo requirement keeps payment enabled but hides the row.
     */
    private void showPaymentSlider() {
        valueEnabledPayment = Utils.getValuePayment(userData);
        if (valueEnabledPayment != 0) {
            paymentMethodEnabled = true;
            if (AppConfig.getConfig(this).getIsPromoRequired() || valueEnabledPayment != Constants.PaymentValue.CASH.value) {
                isPaymentSliderEnabled = true;
            }
        }

        findViewById(R.id.tvPaymentMethod).setVisibility(isPaymentSliderEnabled ? View.VISIBLE : View.GONE);
        SideMenuTransition.setSliderUI(mActivity, userData);
    }

    /**
     * The submit entry point. It checks connectivity, moves the repeat start to the earliest task
     * time, validates every card and overwrites delivery times through setTimeChecks. It then
     * checks the first task's time against the allowed hours and hands over to
     * postTimeSetValidations only when that time fits.
     */
    private void proceedToPayClick() {
        if (!Utils.internetCheck(CheckOutActivity.this)) {
            new AlertDialog.Builder(CheckOutActivity.this)
                    .message(getString(R.string.no_internet_try_again))
                    .build().show();
        } else {

            // This runs before validation, so isValidateTask compares the repeat end date against
            // the updated start.
            long startDate = getRecurringStartDate();
            if (repeatTaskModel != null && startDate != 0) {
                repeatTaskModel.setStartDate(startDate);
            }
            if (isValidateTask()) {
                setTimeChecks();
                Calendar calendar = Calendar.getInstance();
                // isValidateTask has already rejected workflow 0 with no cards, workflow 3 with no
                // pickup and workflow 4 with no delivery, so the chosen list has an entry here.
                // Workflows 1 and 2 rely on the pickup card from setPredefinedTasks.
                calendar.setTimeInMillis((pickupArrayList.isEmpty() ? deliveryArrayList : pickupArrayList).get(0).getPickupTime());
                // The first pickup's hour (the first delivery's when there is no pickup) must lie
                // in [minTime, maxTime]. On the two edge hours the minutes are also compared,
                // which makes both ends inclusive. Example for
                // 09:30–18:15: 09:29 and 18:16 are rejected, 09:30 and 18:15 pass, and 19:00 fails
                // on the hour alone.
                if (calendar.get(Calendar.HOUR_OF_DAY) >= minTime && calendar.get(Calendar.HOUR_OF_DAY) <= maxTime) {
                    if (calendar.get(Calendar.HOUR_OF_DAY) == minTime) {
                        // minMins and maxMins go through Integer.parseInt here, so they must hold
                        // digits. They default to "00" and "59", with hours 0 and 23.
                        if (calendar.get(Calendar.MINUTE) < Integer.parseInt(minMins)) {
                            new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.invalid_time_range) + Utils.getTimeFrom24Format(
                                    minTime, minMins) + " - " + Utils.getTimeFrom24Format(maxTime, maxMins)).button(R.string.ok_text)
                                    .build().show();
                        } else
                            postTimeSetValidations();
                    } else if (calendar.get(Calendar.HOUR_OF_DAY) == maxTime) {
                        if (calendar.get(Calendar.MINUTE) > Integer.parseInt(maxMins)) {
                            new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.invalid_time_range) + Utils.getTimeFrom24Format(
                                    minTime, minMins) + " - " + Utils.getTimeFrom24Format(maxTime, maxMins)).button(R.string.ok_text)
                                    .build().show();
                        } else
                            postTimeSetValidations();
                    } else {
                        postTimeSetValidations();
                    }
                } else {
                    new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.invalid_time_range) + Utils.getTimeFrom24Format(
                            minTime, minMins) + " - " + Utils.getTimeFrom24Format(maxTime, maxMins)).button(R.string.ok_text).build()
                            .show();
                }
            }
        }
    }

    /**
     * Returns false at the first problem after showing its message. Workflow 0 needs at least one
     * card, and both kinds when force-pickup-delivery is 1. Workflow 3 needs a pickup and workflow
     * 4 a delivery. Every pickup and then every delivery is checked card by card. Workflows 1 and
     * 2 check their pickup cards with no minimum count.
     */
    private boolean isValidateTask() {
        switch (userData.getData().getFormSettings().get(0).getWorkFlow()) {
            case 0:
                if (!Utils.isEmpty(pickupArrayList) || !Utils.isEmpty(deliveryArrayList)) {
                    if (userData.getData().getFormSettings().get(0).getForcePickupDelivery() == 1) {
                        if (!Utils.isEmpty(pickupArrayList) || !Utils.isEmpty(deliveryArrayList)) {
                            if (Utils.isEmpty(pickupArrayList)) {
                                Utils.snackBar(CheckOutActivity.this, getString(R.string.please_add_at_least_one_pickup));
                                return false;
                            }
                            if (Utils.isEmpty(deliveryArrayList)) {
                                Utils.snackBar(CheckOutActivity.this, getString(R.string.please_add_at_least_one_delivery));
                                return false;
                            }
                        } else {
                            Utils.snackBar(CheckOutActivity.this, getString(R.string.please_add_pickup_delivery_details));
                            return false;
                        }
                    }
                    if (!Utils.isEmpty(pickupArrayList)) {
                        for (int i = 0; i < pickupArrayList.size(); i++) {
                            // Pickups are checked as layout 3 and deliveries as layout 4. The
                            // layout picks the error wording and, through layoutType != 4, which
                            // list the card view is taken from.
                            if (isTaskFieldsInvalid(pickupArrayList.get(i), 3, i)) {
                                return false;
                            }
                        }
                    }
                    if (!Utils.isEmpty(deliveryArrayList)) {
                        for (int i = 0; i < deliveryArrayList.size(); i++) {
                            if (isTaskFieldsInvalid(deliveryArrayList.get(i), 4, i)) {
                                return false;
                            }
                        }
                    }
                } else {
                    Utils.snackBar(CheckOutActivity.this, getString(R.string.please_add_pickup_delivery_details));
                    return false;
                }
                break;
            case 1:
            case 2:
                for (int i = 0; i < pickupArrayList.size(); i++) {
                    // Workflows 1 to 3 pass their own number as the layout, which is never 4, so
                    // the card is looked up in the pickup list.
                    if (isTaskFieldsInvalid(pickupArrayList.get(i), userData.getData().getFormSettings().get(0).getWorkFlow(), i)) {
                        return false;
                    }
                }
                break;
            case 3:
                if (pickupArrayList.isEmpty()) {
                    Utils.snackBar(CheckOutActivity.this, getString(R.string.please_add_at_least_one_pickup));
                    return false;
                }
                for (int i = 0; i < pickupArrayList.size(); i++) {
                    if (isTaskFieldsInvalid(pickupArrayList.get(i), userData.getData().getFormSettings().get(0).getWorkFlow(), i)) {
                        return false;
                    }
                }
                break;
            case 4:
                if (deliveryArrayList.isEmpty()) {
                    Utils.snackBar(CheckOutActivity.this, getString(R.string.please_add_atleast_one_delivery));
                    return false;
                }
                for (int i = 0; i < deliveryArrayList.size(); i++) {
                    if (isTaskFieldsInvalid(deliveryArrayList.get(i), userData.getData().getFormSettings().get(0).getWorkFlow(), i)) {
                        return false;
                    }
                }
                break;
        }
        // The repeat start day, with its time removed by formatting to yyyy-MM-dd and parsing
        // back, must be strictly before the ends-on date. A schedule that starts and ends on the
        // same day is rejected.
        if (repeatTaskModel != null) {
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(repeatTaskModel.getStartDate());
            if (repeatTaskModel.isEndsOn()) {
                String formattedDate = DateUtils.getInstance().getFormattedDate(startDate.getTime(), "yyyy-MM-dd");
                Date dateToCompare = DateUtils.getInstance().getDate(formattedDate);
                if (!dateToCompare.before(repeatTaskModel.getEndsOnDate())) {
                    new AlertDialog.Builder(CheckOutActivity.this).message(getString(R.string.repeat_end_time_compare_pickup_start_time))
                            .build().show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checking if the task details are invalid or not. True if invalid and false if valid details.
     */
    private boolean isTaskFieldsInvalid(JobDetails jobDetails, int layoutType, int position) {
        // Checks in this order and stops at the first failure, marking the error on the card:
        // address, phone present, phone format, email format if one is given, start time set and
        // not in the past. For layouts 1 and 2 it then checks that an end time is set, not past
        // and not before the start. Last come the custom fields. A card with no TaskCustomView
        // counts as invalid.
        TaskCustomView customTaskView = getCustomTaskView(position, layoutType != 4);
        if (customTaskView == null) return true;
        if (Utils.isEmpty(jobDetails.getAddress())) {
            String address_error = getString(R.string.please_enter_address);
            switch (layoutType) {
                case 3:
                    address_error = getString(R.string.please_enter_pickup_address);
                    break;
                case 4:
                    address_error = getString(R.string.please_enter_delivery_address);
                    break;
            }
            customTaskView.setAddressError(address_error);
            return true;
        }
        if (Utils.isEmpty(jobDetails.getPhoneNumber())) {
            customTaskView.setPhoneError(getString(R.string.phone_number_is_required));
            return true;
        }
        if (!Utils.checkValidPhoneNumber(jobDetails.getPhoneNumber().trim())) {
            customTaskView.setPhoneError(getString(R.string.invalid_phone_number));
            return true;
        }
        if (!TextUtils.isEmpty(jobDetails.getEmail()) && !Utils.isEmailValid(jobDetails.getEmail())) {
            customTaskView.setEmailError(getString(R.string.invalid_email));
            return true;
        }
        if (jobDetails.getPickupTime() == 0) {
            String start_date_error = getString(R.string.start_date_time_is_required);
            switch (layoutType) {
                case 3:
                    start_date_error = getString(R.string.pickuo_date_time_is_required);
                    break;
                case 4:
                    start_date_error = getString(R.string.delivery_date_time_is_required);
                    break;
            }
            customTaskView.setStartTimeError(start_date_error);
            return true;
        }
        // Times are compared with the clock at submit time, so a card set a few minutes ahead can
        // fail after a long stay on the screen.
        if (jobDetails.getPickupTime() < System.currentTimeMillis()) {
            customTaskView.setStartTimeError(getString(R.string.invalid_selected_date));
            return true;
        }
        if (layoutType == 1 || layoutType == 2) {
            long duration = 0;
            for (Datum datum : Dependencies.getSelectedProductsArrayList()) {
                if (datum.hasDuration()) {
                    duration += datum.getDuration() * datum.getSelectedQuantity();
                }
            }
            if (jobDetails.getDeliveryTime() == 0) {
                customTaskView.setEndTimeError(getString(R.string.end_date_time_is_required));
                return true;
            }
            if (jobDetails.getDeliveryTime() < System.currentTimeMillis()) {
                customTaskView.setEndTimeError(getString(R.string.invalid_selected_date));
                return true;
            }
            // Equal start and end times pass. Only an end earlier than the start is flagged.
            if (jobDetails.getPickupTime() > jobDetails.getDeliveryTime()) {
                customTaskView.setEndTimeError(getString(R.string.invalid_start_date));
                return true;
            }
        }

        // checkCustomFieldCompletion returns true when complete, so it is negated to fit this
        // method's "true means invalid" result.
        return !checkCustomFieldCompletion(jobDetails.getItems(), customTaskView);
    }

    /**
     * Checks only fields that are shown, editable and not audio. A conditional checkbox or
     * dropdown that passes its own check also has the fields of its selected branch checked. A
     * null list counts as complete.
     */
    private boolean checkCustomFieldCompletion(ArrayList<Item> itemsList, TaskCustomView customTaskView) {
        if (itemsList != null) {
            for (Item item : itemsList) {
                if (item.isShow() && item.isReadOnly() == false && !item.getDataType().equalsIgnoreCase("Audio")) {
                    if (!checkRequiredFields(item, customTaskView)) {
                        return false;
                    } else if (item.getDataType().equalsIgnoreCase("Conditional-Checkbox") || item.getDataType().equalsIgnoreCase("Conditional-Dropdown")) {
                        if (!checkConditionalFieldsRequired(item, customTaskView)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns false after marking the field's error. Email, URL and telephone values are
     * format-checked only when non-empty. A required table needs fleet data whose parsed body is
     * non-empty. Any required field whose data string is empty or "[]" fails. item.getData() must
     * be non-null for the toString call.
     */
    private boolean checkRequiredFields(Item item, TaskCustomView customTaskView) {
        String data = item.getData().toString();
        String errorMessage = null;
        switch (item.getDataType()) {
            case "Email":
                if (!TextUtils.isEmpty(data) && !Utils.isEmailValid(data)) {
                    errorMessage = getResources().getString(R.string.invalid_email);
                }
                break;
            case "URL":
                if (!TextUtils.isEmpty(data) && !Utils.isUrlValid(data)) {
                    errorMessage = getResources().getString(R.string.invalid_url);
                }
                break;
            case "Telephone":
                if (!TextUtils.isEmpty(data) && !Utils.isValidPhoneNumber(data)) {
                    errorMessage = getResources().getString(R.string.invalid_phone_number);
                }
                break;
        }
        if (Utils.hasData(errorMessage)) {
            customTaskView.setCustomFieldTextViewError(errorMessage, item);
            return false;
        }
        if (item.getDataType().equalsIgnoreCase("Table") && item.getRequired() == 1) {
            if (Utils.isEmpty(item.getFleetData())) {
                // Builds the error label from the field label. Example: "delivery_note" becomes
                // "Delivery note". The label must be non-empty for substring(0, 1).
                String label = item.getLabel().replace("_", " ");
                label = label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase();
                customTaskView.setCustomFieldTextViewError(label + getResources().getString(R.string.is_required), item);
                return false;
            } else {
                TableData tableData = new Gson().fromJson(item.getFleetDataString(), TableData.class);
                if (Utils.isEmpty(tableData.getBody())) {
                    String label = item.getLabel().replace("_", " ");
                    label = label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase();
                    customTaskView.setCustomFieldTextViewError(label + getResources().getString(R.string.is_required), item);
                    return false;
                }
            }
        }
        if ((data.isEmpty() || data.equalsIgnoreCase("[]")) && item.getRequired() == 1) {

            String label = item.getLabel().replace("_", " ");
            label = label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase();
            customTaskView.setCustomFieldTextViewError(label + getResources().getString(R.string.is_required), item);
            return false;
        } else
            return true;
    }

    /**
     * Only the child branch whose value equals the selected data string, ignoring case, is
     * checked. Nested conditional fields inside it recurse. With no selection, the field passes.
     */
    private boolean checkConditionalFieldsRequired(Item item, TaskCustomView customTaskView) {
        if (Utils.hasData(item.getDataString())) {
            for (int i = 0; i < item.getChildItemList().size(); i++) {
                ChildItem childItem = item.getChildItemList().get(i);
                if (childItem.getValue().equalsIgnoreCase(item.getDataString())) {
                    for (Item mItem : childItem.getItems()) {
                        if (!checkRequiredFields(mItem, customTaskView)) {
                            return false;
                        } else if (mItem.getDataType().equalsIgnoreCase("Conditional-Checkbox") || mItem.getDataType().equalsIgnoreCase("Conditional-Dropdown")) {
                            if (!checkConditionalFieldsRequired(mItem, customTaskView)) {
                                return false;
                            }
                        }
                    }

                }
            }
        }
        return true;
    }

    /**
     * Builds the request parameters shared by pricing, direct creation, recurring creation and the
     * agent screen. layout_type is sent as 0 for workflows 3 and 4. Example: workflow 4 gives
     * layout_type 0, has_pickup 0 and has_delivery 1. Each call re-reads the cards, so the map
     * reflects them at the moment it is built.
     */
    @NonNull
    private CommonParams.Builder getCommonParamsBuilder() {
        int layoutType = 0;
        layoutType = userData.getData().getFormSettings().get(0).getWorkFlow();
        if (layoutType == 3 || layoutType == 4)
            layoutType = 0;
        CommonParams.Builder commonParams = new CommonParams.Builder();
        // template_name is selectedDeliveryType, which stays null until a template request has
        // succeeded. The timezone is sent as the negated offset in minutes.
        commonParams.add("job_description", Utils.get(etDescription))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("auto_assignment", 1)
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", Dependencies.getAccessToken(this))
                .add("form_id", "" + userData.getData().getFormSettings().get(0).getFormId())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("domain_name", "")
                .add("layout_type", layoutType)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("is_multiple_tasks", 1)
                .add("vertical", AppConfig.getVertical(mActivity))
                .add("template_name", selectedDeliveryType);

        switch (userData.getData().getFormSettings().get(0).getWorkFlow()) {
            case 0:
                commonParams.add("has_pickup", !Utils.isEmpty(pickupArrayList) ? 1 : 0);
                commonParams.add("has_delivery", !Utils.isEmpty(deliveryArrayList) ? 1 : 0);
                // job_pickup_datetime and job_delivery_datetime come from the first card of each
                // list only.
                if (!Utils.isEmpty(pickupArrayList)) {
                    commonParams.add("job_pickup_datetime", pickupArrayList.get(0).getPickupTime());
                }
                if (!Utils.isEmpty(deliveryArrayList)) {
                    commonParams.add("job_delivery_datetime", deliveryArrayList.get(0).getDeliveryTime());
                }
                if (!Utils.isEmpty(pickupArrayList)) {
                    // Pickups are serialised before deliveries. When the order-now path in
                    // getTaskJSONArray moves pickup times, the delivery times derived from the
                    // latest pickup then use the moved values.
                    commonParams.add("pickups", getTaskJSONArray(pickupArrayList, 3));
                }
                // Tolls are copied onto deliveries by index before the deliveries are serialised,
                // so each delivery's tollCharge field carries its own amount. The toll list must
                // have at least as many entries as there are deliveries.
                if (!Utils.isEmpty(pickupArrayList) && !Utils.isEmpty(deliveryArrayList) && AppConfig.getConfig(this).isTollEnabled()) {
                    if (sendPaymentForTask != null && sendPaymentForTask.getData() != null && !Utils.isEmpty(sendPaymentForTask.getData().getTollTaxes())) {
                        for (int i = 0; i < deliveryArrayList.size(); i++) {
                            deliveryArrayList.get(i).setToll(sendPaymentForTask.getData().getTollTaxes().get(i));
                        }
                    }
                    commonParams.add("is_toll_required", 1);
                }
                if (!Utils.isEmpty(deliveryArrayList))
                    commonParams.add("deliveries", getTaskJSONArray(deliveryArrayList, 4));
                break;
            case 1:
            case 2:
                commonParams.add("has_delivery", 0).add("has_pickup", 0);
                commonParams.add("appointments", getTaskJSONArray(pickupArrayList, layoutType));
                commonParams.add("job_pickup_datetime", pickupArrayList.get(0).getPickupTime());
                break;
            case 3:
                commonParams.add("has_pickup", 1);
                commonParams.add("has_delivery", 0);
                if (!Utils.isEmpty(pickupArrayList)) {
                    commonParams.add("pickups", getTaskJSONArray(pickupArrayList, 3));
                    commonParams.add("job_pickup_datetime", pickupArrayList.get(0).getPickupTime());
                }
                break;
            case 4:
                commonParams.add("has_pickup", 0);
                commonParams.add("has_delivery", 1);
                if (!Utils.isEmpty(deliveryArrayList)) {
                    commonParams.add("deliveries", getTaskJSONArray(deliveryArrayList, 4));
                    commonParams.add("job_delivery_datetime", deliveryArrayList.get(0).getDeliveryTime());
                }
                break;
        }
        // The agent count is sent only when the multiple-agents setting is 1 and providers are not
        // being shown.
        if (AppConfig.getIsMultipleAgents(CheckOutActivity.this) == 1 && !AppConfig.isShowServiceProviders(CheckOutActivity.this)) {
            commonParams.add("no_of_agents", Integer.toString(agentNumber));
        }
        return commonParams;
    }

    /**
     * Serialises each card into one JSON object with contact details, coordinates, time, template
     * name, reference images, custom-field data and, when enabled, capacity. A JSONException ends
     * the loop, and the array returned holds only the cards written before it.
     */
    private JSONArray getTaskJSONArray(ArrayList<JobDetails> arrayList, int layoutType) {
        JSONArray jsonArray = new JSONArray();
        if (arrayList != null) {
            try {
                for (JobDetails details : arrayList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("address", details.getAddress());
                    jsonObject.put("name", details.getUsername());
                    jsonObject.put("phone", details.getPhoneNumber());
                    jsonObject.put("email", details.getEmail());
                    jsonObject.put("latitude", details.getLatitude());
                    jsonObject.put("longitude", details.getLongitude());

                    // In order-now mode for workflow 0, a deliver-now pickup is set to now plus 15
                    // minutes, and a deliver-now delivery to the latest pickup time plus 15
                    // minutes. Example: pickups at 10:00 and 10:30 put the delivery at 10:45. The
                    // new time is written back into the JobDetails as well as the JSON.
                    if (Dependencies.isOrderNow(CheckOutActivity.this)
                            && details.isDeliverNow()
                            && userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
                        Calendar calendar = Calendar.getInstance();
                        if (layoutType == 3) {
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            calendar.add(Calendar.MINUTE, 15);
                            details.setPickupTime(calendar.getTimeInMillis());
                        } else if (layoutType == 4) {
                            calendar.setTimeInMillis(getMaxPickupTime());
                            calendar.add(Calendar.MINUTE, 15);
                            details.setPickupTime(calendar.getTimeInMillis());
                        }
                    }

                    // Layouts 1 and 2 send start_time and end_time, while pickups and deliveries
                    // send one time field, all in yyyy-MM-dd HH:mm:ss.
                    if (layoutType == 1 || layoutType == 2) {
                        jsonObject.put("start_time", DateUtils.getInstance().getFormattedDate(details.getPickupTime(), "yyyy-MM-dd HH:mm:ss"));
                        jsonObject.put("end_time", DateUtils.getInstance().getFormattedDate(details.getDeliveryTime(), "yyyy-MM-dd HH:mm:ss"));
                    } else {
                        jsonObject.put("time", DateUtils.getInstance().getFormattedDate(details.getPickupTime(), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (!Utils.isEmpty(details.getItems())) {
                        jsonObject.put("template_name", details.getItems().get(0).getTemplateId());
                    }
                    JSONArray refImagesJSONArray = new JSONArray();
                    if (details.getRefImages() != null && details.getRefImages().size() > 0) {
                        for (String image : details.getRefImages()) {
                            refImagesJSONArray.put(image);
                        }
                    }
                    // ref_images is always present and may be an empty array.
                    jsonObject.put("ref_images", refImagesJSONArray);
                    if (!Utils.isEmpty(details.getItems()))
                        jsonObject.put("template_data", getCustomFieldJSONArray(details.getItems(), details.getToll()));
                    if (userData.getData().isCapacityManagementEnabled()) {
                        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
                            // In workflow 0, when capacity is tracked on deliveries (capacity
                            // layout 4), each pickup carries the sum of all delivery capacities.
                            // Tracked on pickups (3), each delivery carries the pickup sum.
                            // Example: deliveries of "2" and "3" give the pickup a job_capacity of
                            // 5. Capacity strings must parse as integers.
                            if (layoutType == 3) {
                                if (Dependencies.getCapacityLayout(CheckOutActivity.this) == 4) {
                                    int totalCapacity = 0;
                                    for (JobDetails delivery : deliveryArrayList) {
                                        totalCapacity += Integer.parseInt(delivery.getCapacity());
                                    }
                                    jsonObject.put("job_capacity", totalCapacity);
                                } else {
                                    jsonObject.put("job_capacity", details.getCapacity());
                                }
                            } else if (layoutType == 4) {
                                if (Dependencies.getCapacityLayout(CheckOutActivity.this) == 3) {
                                    int totalCapacity = 0;
                                    for (JobDetails pickup : pickupArrayList) {
                                        totalCapacity += Integer.parseInt(pickup.getCapacity());
                                    }
                                    jsonObject.put("job_capacity", totalCapacity);
                                } else {
                                    jsonObject.put("job_capacity", details.getCapacity());
                                }
                            }
                        } else {
                            jsonObject.put("job_capacity", details.getCapacity());
                        }
                    }
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * N-level apps take the product list description from Dependencies. Multiple-category apps
     * build one line per category: the quantity, "X", the name, the currency code and quantity
     * times base fare, with newlines between lines and none after the last. Other apps return an
     * empty string.
     */
    private String getJobDescription() {
        StringBuilder description = new StringBuilder();
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            description = new StringBuilder(Dependencies.getProductListDescription(true));
        } else if (Utils.isMultipleCategoryApp()) {
            for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                description.append(seletedServicesArrayList.get(i).getSelectedQuantity()).append("X\t").append(seletedServicesArrayList.get(i).getCategoryName()).append("\t\t").append(Utils.getCurrencyCode()).append(seletedServicesArrayList.get(i).getSelectedQuantity() * seletedServicesArrayList.get(i).getBaseFare()).append(i == seletedServicesArrayList.size() - 1 ? "" : "\n");
            }
        }
        return description.toString();
    }

    /**
     * Turns a card's custom fields into the template_data array. Conditional fields are first
     * replaced by a processed copy from setConditionalParams. An exception stops the loop and
     * returns the fields written so far.
     */
    private JSONArray getCustomFieldJSONArray(ArrayList<Item> list, Double toll) {
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                Item item = list.get(i);
                if (item.getDataType().equals("Conditional-Dropdown") || item.getDataType().equals("Conditional-Checkbox")) {
                    item = setConditionalParams(toll, item);
                }
                JSONObject json = new JSONObject(new Gson().toJson(item));
                array.put(setParamsOfCustomFields(toll, item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Writes the fixed keys, then picks data by the first matching rule: subtotal, task or order
     * details, currency, the route totals, vehicle type, toll, table, delivery count, original
     * amount, category checklist and dropdown. Anything else sends the field's own input and data.
     * Conditional fields also carry their child items.
     */
    private JSONObject setParamsOfCustomFields(Double toll, Item item) {
        JSONObject js = new JSONObject();
        try {
            js.put("label", item.getLabel());
            js.put("data_type", item.getDataType());
            js.put("app_side", item.getAppSide());
            js.put("required", item.getRequired());
            js.put("value", item.getValue());
            js.put("template_id", item.getTemplateId());
            js.put("display_name", item.getDisplayName());
            js.put("input", item.getInput());
            if(item.getLabel().equalsIgnoreCase("subTotal") && (Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel())) {
                // Subtotal and details fields are computed only for multiple-category or N-level
                // apps. In other apps these labels fall through to the later rules.
                js.put("data", Utils.convertToTwoDecimal(getSubTotal()));
            }
            else if (item.getLabel().equalsIgnoreCase(getPackageName().contains("ecommerce") ? "order_details" : "task_details") && (Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel())) {
                js.put("data", getJobDescription());
            } else if (item.getLabel().equals("currencySymbol")) {
                js.put("data", Utils.getCurrencyCode());
            } else if(item.getLabel().equals("job_distance") && !Utils.isEmpty(totalDistance)) {
                js.put("data", totalDistance);
            } else if(item.getLabel().equals("totalTimeTaken") && !Utils.isEmpty(totalTime)) {
                js.put("data", totalTime);
            } else if (item.getLabel().equals("vehicleType")) {
                // Vehicle type is kept only when tolls are enabled and both pickups and deliveries
                // exist. Otherwise it is sent as an empty string.
                if (!Utils.isEmpty(pickupArrayList) && !Utils.isEmpty(deliveryArrayList) && AppConfig.getConfig(this).isTollEnabled()) {
                    js.put("data", item.getData());
                } else {
                    js.put("data", "");
                }
            } else if (item.getLabel().equalsIgnoreCase("tollCharge")) {
                // A null or zero toll is sent as an empty string rather than 0.
                js.put("data", toll == null || toll == 0 ? "" : toll);
            } else if (item.getDataType().equalsIgnoreCase("Table")) {
                js.put("input", item.getInput());
                js.put("data", item.getFleetDataString());
            } else if (item.getLabel().equalsIgnoreCase("job_distance")) {
                js.put("data", totalDistance);
            } else if (item.getLabel().equalsIgnoreCase("totalTimeTaken")) {
                js.put("data", totalTime);
            } else if (item.getLabel().equalsIgnoreCase("Delivery_Count")) {
                js.put("data", deliveryArrayList.size());
            } else if (item.getLabel().equalsIgnoreCase("original_amount")) {
                js.put("data", originalAmount);
            } else if (item.getLabel().equalsIgnoreCase("Selected_category_by_customer")) {
                js.put("data", checkListData);
            } else if ("Dropdown".equals(item.getDataType())) {
                js.put("input", item.getInput());
                js.put("data", item.getData());
                JSONArray array = new JSONArray();
                // A dropdown also sends its full option list as id and value pairs alongside the
                // chosen data.
                for (Dropdown dropdown : item.getDropdown()) {
                    JSONObject object = new JSONObject();
                    object.put("id", dropdown.getId());
                    object.put("value", dropdown.getValue());
                    array.put(object);
                }
                js.put("dropdown", array);
            } else {
                js.put("input", item.getInput());
                js.put("data", item.getData());
            }
            if (item.getDataType().equals("Conditional-Dropdown") || item.getDataType().equals("Conditional-Checkbox")) {
                js.put("child_items", new JSONArray(new Gson().toJson(item.getChildItemList())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    private Item setConditionalParams(Double toll, Item item) {
        if (item.getDataType().equals("Conditional-Dropdown") || item.getDataType().equals("Conditional-Checkbox")) {
            try {
                // A copy takes the processed children, so the card's own fields stay bound to
                // their views.
                item = new Gson().fromJson(new Gson().toJson(item), Item.class);
                // Inside the copy, each child of the selected branch goes through
                // setParamsOfCustomFields and is parsed back into an Item. Children therefore
                // carry the same computed data as top-level fields, and nested conditionals
                // recurse. Branches that are not selected are left as they are.
                for (int i = 0; i < item.getChildItemList().size(); i++) {
                    ChildItem childItem = item.getChildItemList().get(i);
                    if (childItem.getValue().equalsIgnoreCase(item.getDataString())) {
                        for (int j = 0; j < childItem.getItems().size(); j++) {
                            Item mItem = childItem.getItems().get(j);
                            JSONObject json = setParamsOfCustomFields(toll, mItem);

                            mItem = new Gson().fromJson(json.toString(), Item.class);
                            if (mItem.getDataType().equals("Conditional-Dropdown") || mItem.getDataType().equals("Conditional-Checkbox")) {
                                mItem = setConditionalParams(toll, mItem);
                            }
                            childItem.getItems().set(j, mItem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * N-level apps take the subtotal from Dependencies. Multiple-category apps sum quantity times
     * base fare: 2 × 50 plus 1 × 30 gives 130. Any other app returns 0.
     */
    private double getSubTotal() {
        double subtotal = 0;
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            subtotal = Dependencies.getProductListSubtotal();
        } else if (Utils.isMultipleCategoryApp()) {
            for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                subtotal += seletedServicesArrayList.get(i).getSelectedQuantity() * seletedServicesArrayList.get(i).getBaseFare();
            }
        }
        return subtotal;
    }

    /**
     * Updates both subtotal labels and the unit count, then for appointment workflows asks the
     * first card to recompute its date and time.
     */
    public void setSubTotal(double subTotal) {
        tvSubTotal.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(subTotal)));
        tvCartAction.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(subTotal)));
        setCartSize();
        setUpdatedEndTimeBuffer();
    }

    /**
     * Only workflows 1 and 2 have an end time on their card, so only they call setDateTime(false)
     * on the first pickup card.
     */
    private void setUpdatedEndTimeBuffer() {
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 1 || userData.getData().getFormSettings().get(0).getWorkFlow() == 2) {
            TaskCustomView customTaskView = getCustomTaskView(0, true);
            if (customTaskView != null) {
                customTaskView.setDateTime(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Permission results for codes 2 and 4 are passed to the active card only when the first
        // permission was granted. A denial stops here.
        if (requestCode == 2 || requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TaskCustomView customTaskView = getCustomTaskView();
                if (customTaskView != null) {
                    customTaskView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * With payment enabled, it asks the pricing API, saves the first card's JobDetails and opens
     * the payment screen, or the agent screen when providers are shown. Both return with request
     * 509. Without payment, it opens the agent screen or, after a confirmation dialog, creates the
     * task directly, as a recurring task when the toggle is on and a schedule exists.
     */
    private void createTask() {

        if (paymentMethodEnabled) {
            HashMap<String, String> map = getCommonParamsBuilder().build().getMap();
            // The pricing request is the full task map plus the payment method value.
            map.put("payment_method", "" + valueEnabledPayment);
            Utils.logRequestBody(map);
            RestClient.getPricingApiInterface(this).calculatePricing(map).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                @Override
                public void success(BaseModel baseModel) {
                    sendPaymentForTask = null;
                    CustomPricing customPricing = new CustomPricing();
                    try {
                        customPricing.setData(baseModel.toResponseModel(Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Kept for the original_amount custom field in later request builds and passed
                    // on in the bundle below.
                    originalAmount = customPricing.getData().getOriginalAmount() + "";
                    // The first pickup is saved, or the first delivery when there are no pickups.
                    if (!Utils.isEmpty(pickupArrayList)) {
                        Dependencies.setJobDetails(getApplicationContext(), pickupArrayList.get(0));
                    } else if (!Utils.isEmpty(deliveryArrayList)) {
                        Dependencies.setJobDetails(getApplicationContext(), deliveryArrayList.get(0));
                    }
                    if (!AppConfig.isShowServiceProviders(mActivity)) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("VALUE_PAYMENT", valueEnabledPayment);
                        bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                        bundle.putSerializable(UserData.class.getName(), userData);
                        bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                        bundle.putParcelable("repeat_task_model", repeatTaskModel);
                        // The whole request map is passed under this class's name as the key, so
                        // the next screen can send the task itself.
                        bundle.putSerializable(CheckOutActivity.class.getName(), map);
                        bundle.putParcelable("send_payment", sendPaymentForTask);
                        bundle.putInt("numberOfDeliveries", deliveryArrayList.size());
                        bundle.putDouble("currencyMultiplier", currencyMultiplier);
                        bundle.putString("original_amount", originalAmount);
                        bundle.putParcelable("custom_pricing", customPricing);
                        Intent intent = new Intent(mActivity, MakePaymentActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 509);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("VALUE_PAYMENT", valueEnabledPayment);
                        bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                        bundle.putSerializable(UserData.class.getName(), userData);
                        bundle.putSerializable(CheckOutActivity.class.getName(), map);
                        bundle.putParcelable("send_payment", sendPaymentForTask);
                        bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                        bundle.putParcelable("repeat_task_model", repeatTaskModel);
                        // The agent screen receives the first pickup's position, or the first
                        // delivery's, as the point to search from.
                        bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                        Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 509);
                    }
                }

                @Override
                public void failure(APIError error) {

                }
            });
        } else {
            if (AppConfig.isShowServiceProviders(mActivity)) {
                Bundle bundle = new Bundle();
                bundle.putLong("VALUE_PAYMENT", valueEnabledPayment);
                bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                bundle.putSerializable(CheckOutActivity.class.getName(), getCommonParamsBuilder().build().getMap());
                Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 509);
            } else {
                // The confirmation text replaces the lowercase word for task with the configured
                // task name.
                String message = getString(R.string.are_you_sure_book_this_task)
                        .replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData, true, false));
                new OptionsDialog.Builder(mActivity).message(message).listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int requestCode, Bundle data) {
                        if (tbRepeatTask.isChecked() && repeatTaskModel != null) {
                            apiCreateRecurringTask();
                        } else {
                            apiCreateTaskViaVendor();
                        }
                    }

                    @Override
                    public void performNegativeAction(int requestCode, Bundle data) {
                    }
                }).build().show();
            }
        }
    }

    /**
     * Builds the recurring request and posts it. A null builder means the end-date check failed,
     * after its own alert, or a JSON error occurred, and the generic error snack bar is shown in
     * both cases. Success opens the booking-success screen with the server's message.
     */
    private void apiCreateRecurringTask() {
        CommonParams.Builder recurringTask = getRecurringTaskMap();
        if (recurringTask == null) {
            Utils.snackBar(this, R.string.something_went_wrong);
            return;
        }
        RestClient.getApiInterface(CheckOutActivity.this).createRecurringTaskViaVendor(recurringTask.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        Log.e("Success", "Api hit success");
                        Bundle bundle = new Bundle();
                        bundle.putString("success_message", baseModel.getMessage());
                        bundle.putSerializable(UserData.class.getName(), userData);
                        Transition.transitBookingSuccess(CheckOutActivity.this, bundle, false);
                    }

                    @Override
                    protected void failure(APIError error) {
                        Log.e("Success", "Api hit failed");
                    }
                });
    }

    /**
     * Wraps the one-time task map in a recurring request: cycle from the repeat mode, cycle_def,
     * occurrences for ends-after schedules, start in two formats and an end date. The end date is
     * either the chosen ends-on date or one computed from the occurrence count. Returns null after
     * showing an alert when the start is not before the ends-on date, or on a JSON error.
     */
    private CommonParams.Builder getRecurringTaskMap() {
        HashMap<String, Object> map = getCommonParamsBuilder().build().getMap();
        try {
            JSONObject jsonObject = new JSONObject();
            // cycle_def maps positions to week-day entries: a week-day list [a, b] becomes {"0":
            // a, "1": b}.
            for (int i = 0; i < repeatTaskModel.getRepeatTaskWeekDays().size(); i++) {
                jsonObject.put("" + i, repeatTaskModel.getRepeatTaskWeekDays().get(i));
            }

            CommonParams.Builder taskBody = new CommonParams.Builder();
            JSONObject newJSONObject = new JSONObject();
            newJSONObject.put("app_access_token", userData.getData().getAppAccessToken());
            newJSONObject.put("has_pickup", map.get("has_pickup"));
            newJSONObject.put("has_delivery", map.get("has_delivery"));
            newJSONObject.put("timezone", -Dependencies.getTimeZoneInMinutes());
            newJSONObject.put("layout_type", map.get("layout_type"));

            taskBody.add("app_access_token", userData.getData().getAppAccessToken());
            taskBody.add("app_device_type", String.valueOf(Dependencies.getDeviceType(this)));
            taskBody.add("cycle", Dependencies.getCycleValue(this, repeatTaskModel.getRepeatTaskMode()));
            taskBody.add("layout_type", map.get("layout_type"));
            if (repeatTaskModel.isEndsAfter()) {
                taskBody.add("occurences", repeatTaskModel.getEndsAfterOccurances());
            }
            taskBody.add("cycle_def", String.valueOf(jsonObject));
            ArrayList<String> pickupJSONArray = null;
            try {
                pickupJSONArray = new Gson().fromJson((String) map.get("pickups"), new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                pickupJSONArray = new ArrayList<>();
                pickupJSONArray.add((String) map.get("pickups"));
            }
            ArrayList<String> deliveryJSONArray = null;
            try {
                deliveryJSONArray = new Gson().fromJson((String) map.get("deliveries"), new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                deliveryJSONArray = new ArrayList<>();
                deliveryJSONArray.add((String) map.get("deliveries"));
            }
            if (pickupJSONArray != null)
                newJSONObject.put("pickups", pickupJSONArray);
            if (deliveryJSONArray != null)
                newJSONObject.put("deliveries", deliveryJSONArray);
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(repeatTaskModel.getStartDate());
            // startOn uses the 12-hour MM/dd/yyyy format with AM/PM, while start_date uses 24-hour
            // yyyy-MM-dd HH:mm:ss.
            taskBody.add("startOn", DateUtils.getInstance().getFormattedDate(startDate.getTime(), "MM/dd/yyyy hh:mm aa"));
            taskBody.add("start_date", DateUtils.getInstance().getFormattedDate(startDate.getTime(), "yyyy-MM-dd HH:mm:ss"));
            Log.e(TAG, "Start Date :: ");
            if (repeatTaskModel.isEndsOn()) {
                String formattedDate = DateUtils.getInstance().getFormattedDate(startDate.getTime(), "yyyy-MM-dd");
                Date dateToCompare = DateUtils.getInstance().getDate(formattedDate);
                if (!dateToCompare.before(repeatTaskModel.getEndsOnDate())) {
                    new AlertDialog.Builder(this).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                    return null;
                }
                taskBody.add("end_date", DateUtils.getInstance().getFormattedDate(repeatTaskModel.getEndsOnDate(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                taskBody.add("end_date", Dependencies.getEndDateForOccurance(this, startDate.getTime(), repeatTaskModel));
            }
            // The one-time date fields, access_id and promo_id are removed from task_body, and the
            // currency id is added, because the schedule carries the dates.
            map.remove("job_pickup_datetime");
            map.remove("job_delivery_datetime");
            map.put("currency_id", Utils.getCurrencyId());
            map.remove("access_id");
            map.remove("promo_id");
            if (AppConfig.getConfig(CheckOutActivity.this).getIsTagsEnabled()) {
                // Collects the distinct product tags in the order they first appear, joined by
                // commas. Example: tags A, B, A give "A,B".
                StringBuilder multiTags = new StringBuilder();
                ArrayList<String> multipleTags = new ArrayList<>();
                for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
                    String tag = Dependencies.getSelectedProductsArrayList().get(i).getTag();
                    Log.e("tagName", "<<<<<< " + tag);
                    boolean isTagAdded = false;
                    for (int j = 0; j < multipleTags.size(); j++) {
                        if (multipleTags.get(j).equals(tag)) {
                            isTagAdded = true;
                        }
                    }
                    if (!isTagAdded) {
                        multipleTags.add(tag);
                        if (multiTags.length() > 0) {
                            multiTags.append(",");
                        }
                        multiTags.append(tag);
                    }
                }
                Log.e(TAG,"<<<<<< " + multiTags);
                map.put("tags", multiTags.toString());
            }
            // The edited task map travels as one JSON object under task_body.
            taskBody.add("task_body", new JSONObject(map));
            return taskBody;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts the task map built at this moment. Success opens the booking-success screen with the
     * server's message, and failure logs an api_failure analytics event.
     */
    private void apiCreateTaskViaVendor() {
        RestClient.getApiInterface(CheckOutActivity.this).createTaskViaVendor(getCommonParamsBuilder().build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                Bundle bundle = new Bundle();
                bundle.putString("success_message", baseModel.getMessage());
                bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                bundle.putSerializable(UserData.class.getName(), userData);
                Transition.transitBookingSuccess(CheckOutActivity.this, bundle, false);
            }

            @Override
            public void failure(APIError error) {
                Bundle params = new Bundle();
                params.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }

    /**
     * The search origin for the agent screen: the first pickup, else the first delivery, else 0,0.
     */
    private LatLng getLatLngForServiceProvider() {
        double originLat = 0.0;
        double originLng = 0.0;
        if (!pickupArrayList.isEmpty()) {
            originLat = pickupArrayList.get(0).getLatitude();
            originLng = pickupArrayList.get(0).getLongitude();
        } else if (!deliveryArrayList.isEmpty()) {
            originLat = deliveryArrayList.get(0).getLatitude();
            originLng = deliveryArrayList.get(0).getLongitude();
        }
        return new LatLng(originLat, originLng);
    }

    /**
     * Passes an image deletion on to the active card, if it still has a view.
     */
    public void deleteCustomFieldImage(int position) {
        TaskCustomView customTaskView = getCustomTaskView();
        if (customTaskView != null) {
            customTaskView.deleteImage(position);
        }
    }

    @Nullable
    private TaskCustomView getCustomTaskView() {
        ArrayList<JobDetails> jobDetailsArrayList;
        if (isPickupPosition) {
            jobDetailsArrayList = this.pickupArrayList;
        } else {
            jobDetailsArrayList = deliveryArrayList;
        }
        if (!Utils.isEmpty(jobDetailsArrayList)) {
            Object view = jobDetailsArrayList.get(currentTaskPosition).getView();
            if (view instanceof TaskCustomView) {
                return (TaskCustomView) view;
            }
        }
        return null;
    }

    @Nullable
    private TaskCustomView getCustomTaskView(int position, boolean isPickupView) {
        ArrayList<JobDetails> jobDetailsArrayList;
        if (isPickupView) {
            jobDetailsArrayList = this.pickupArrayList;
        } else {
            jobDetailsArrayList = deliveryArrayList;
        }
        if (!Utils.isEmpty(jobDetailsArrayList)) {
            Object view = jobDetailsArrayList.get(position).getView();
            if (view instanceof TaskCustomView) {
                return (TaskCustomView) view;
            }
        }
        return null;
    }

    @Override
    public void setTaskItemPosition(View item, boolean isPickupView) {
        isPickupPosition = isPickupView;
        currentTaskPosition = isPickupView ? llPickupTaskList.indexOfChild(item) : llDeliveryTaskList.indexOfChild(item);
    }

    @Override
    public void closeOtherItems(View selectedItem, boolean isPickup) {
        ArrayList<JobDetails> detailsArrayList = isPickup ? pickupArrayList : deliveryArrayList;
        closeAllTasks(isPickup ? deliveryArrayList : pickupArrayList, -1);
        closeAllTasks(detailsArrayList, isPickup ? llPickupTaskList.indexOfChild(selectedItem) : llDeliveryTaskList.indexOfChild(selectedItem));
        svCheckout.scrollTo(0, 0);
    }

    /**
     * Only workflow 0 in multi-task mode. The add-pickup button hides once any pickup exists, and
     * add-delivery hides only with more than one pickup and at least one delivery. Example: one
     * pickup and three deliveries hide add-pickup but keep add-delivery, while two pickups and one
     * delivery hide both.
     */
    public void setMultiplePoints() {
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 0 && AppConfig.isMultipleTaskAllowed(CheckOutActivity.this)) {
            tvAddPickup.setVisibility(pickupArrayList.size() > 0 ? View.GONE : View.VISIBLE);
            tvAddDelivery.setVisibility(pickupArrayList.size() > 1 && deliveryArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTaskRemoved(View item, boolean isPickup) {
        boolean shouldUpdate = false;
        if (isPickup) {
            int index = llPickupTaskList.indexOfChild(item);
            llPickupTaskList.removeViewAt(index);
            if (index == 0 && pickupArrayList.size() > 1) {
                pickupArrayList.get(1).setItems(pickupArrayList.get(0).getItems());
                shouldUpdate = true;
            }
            pickupArrayList.remove(index);
            if (pickupArrayList.isEmpty()) {
                llPickupTaskList.setVisibility(View.GONE);
                tvAddPickup.setText(R.string.add_pickup);
                if (!AppConfig.isMultipleTaskAllowed(CheckOutActivity.this) || pickupArrayList.isEmpty()) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                }
            }
            if (shouldUpdate) {
                TaskCustomView customTaskView = getCustomTaskView(0, true);
                if (customTaskView != null) {
                    customTaskView.renderCustomFields(true);
                }
            }
        } else {
            int index = llDeliveryTaskList.indexOfChild(item);
            if (index == 0 && deliveryArrayList.size() > 1) {
                deliveryArrayList.get(1).setItems(deliveryArrayList.get(0).getItems());
                shouldUpdate = true;
            }
            llDeliveryTaskList.removeViewAt(index);
            deliveryArrayList.remove(index);
            if (deliveryArrayList.isEmpty()) {
                llDeliveryTaskList.setVisibility(View.GONE);
                tvAddDelivery.setText(R.string.add_delivery);
                if (!AppConfig.isMultipleTaskAllowed(CheckOutActivity.this) || deliveryArrayList.isEmpty()) {
                    tvAddDelivery.setVisibility(View.VISIBLE);
                }
            }
            if (shouldUpdate) {
                TaskCustomView customTaskView = getCustomTaskView(0, false);
                if (customTaskView != null) {
                    customTaskView.renderCustomFields(true);
                }
            }
        }

        setMultiplePoints();
        setMultiplePointsOfCapacity();
    }

    /**
     * Collapses every card except the one at runningTaskPosition. Passing -1 collapses all of
     * them.
     */
    private void closeAllTasks(ArrayList<JobDetails> jobDetails, int runningTaskPosition) {
        if (Utils.isEmpty(jobDetails)) return;
        for (int i = 0; i < jobDetails.size(); i++) {
            if (i != runningTaskPosition) {
                Object view = jobDetails.get(i).getView();
                if (view instanceof TaskCustomView) {
                    ((TaskCustomView) view).closeTaskDetails();
                }
            }
        }
    }

    /**
     * Latest pickup time, or the current time when there are no pickups. Example: pickups at 09:00
     * and 11:00 give 11:00.
     */
    public long getMaxPickupTime() {
        long maxTime = System.currentTimeMillis();
        if (Utils.hasData(pickupArrayList)) {
            maxTime = pickupArrayList.get(0).getPickupTime();
            for (JobDetails details : pickupArrayList) {
                if (details.getPickupTime() > maxTime) {
                    maxTime = details.getPickupTime();
                }
            }
        }
        return maxTime;
    }

    /**
     * Delivery Type Template Starts.
     */
    private TextView tvDeliveryTypeValue;
    /**
     * Set only after the template request for it succeeds, so it names the template whose fields
     * are on the cards. It is sent as template_name.
     */
    private String selectedDeliveryType;
    /**
     * Parsed once from the app config and cached for later calls.
     */
    private List<String> templateList;
    /**
     * Fields of the current template, copied into the first pickup and the first delivery card by
     * updateTaskTemplates.
     */
    private ArrayList<Item> deliveryTypeTemplate;
    private LinearLayout llDeliveryType;


    /**
     * An empty or null selection picks the first configured template. With no templates
     * configured, the delivery-type row is hidden and nothing is requested.
     */
    private void setupDeliveryTypeTemplates(String selectedItem) {
        if (Utils.hasData(getDeliveryTypeTemplates())) {
            setDeliveryTypeTemplate(!Utils.hasData(selectedItem) ? getDeliveryTypeTemplates().get(0) : selectedItem);
            llDeliveryType.setVisibility(View.VISIBLE);
        } else {
            llDeliveryType.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the configured list on commas, trimming the spaces around each comma. Example:
     * "Standard , Express" gives ["Standard", "Express"]. Returns null when nothing is configured
     * or cached, and callers check it with Utils.hasData.
     */
    private List<String> getDeliveryTypeTemplates() {
        if (Utils.hasData(templateList)) {
            return templateList;
        }
        if (Utils.hasData(AppConfig.getDeliveryTypeTemplates(this)))
            templateList = Arrays.asList(AppConfig.getDeliveryTypeTemplates(this).split("\\s*,\\s*"));
        return templateList;
    }

    private void openTemplateChooser() {
        // The chooser opens with the current template marked, and a pick goes through
        // setupDeliveryTypeTemplates so an unchanged choice sends no request.
        new BottomOptionChooser.Builder(this).setList(getDeliveryTypeTemplates())
                .setSelectedOption(selectedDeliveryType)
                .listener(new BottomOptionChooser.Listener() {
                    @Override
                    public void performPostAlertAction(Bundle bundle) {
                        setupDeliveryTypeTemplates(bundle.getString("selected_value"));
                    }

                    @Override
                    public void performNegativeAlertAction() {
                    }
                }).build().show();
    }

    /**
     * selectedItem must be non-null. Picking the current template returns at once. Workflows 0, 3
     * and 4 request fields with layout_type 0, and others use their workflow number. The selection
     * changes only when the response has items. Otherwise a snack bar appears and the old template
     * stays on the cards.
     */
    private void setDeliveryTypeTemplate(String selectedItem) {
        if (selectedItem.equals(selectedDeliveryType)) {
            return;
        }

        CommonParams commonParams;
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 3
                || userData.getData().getFormSettings().get(0).getWorkFlow() == 4
                || userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
            commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("layout_type", 0)
                    .add("template_name", selectedItem)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .build();
        } else {
            commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("layout_type", userData.getData().getFormSettings().get(0).getWorkFlow())
                    .add("template_name", selectedItem)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .build();
        }

        RestClient.getApiInterface(this).getCustomFieldsForTemplate(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                UniversalPojo universalPojo = baseModel.toResponseModel(UniversalPojo.class);
                if (universalPojo.getItems() != null && !universalPojo.getItems().isEmpty()) {
                    deliveryTypeTemplate = universalPojo.getItems();
                    updateTaskTemplates();
                    selectedDeliveryType = selectedItem;
                    // Underscores are shown as spaces, so "Same_Day" displays as "Same Day".
                    CheckOutActivity.this.tvDeliveryTypeValue.setText(selectedDeliveryType.replaceAll("_", " "));
                } else {
                    Utils.snackBar(CheckOutActivity.this, getResources().getString(R.string.template_error));
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Only the first card of each list receives the template fields. onTaskRemoved passes them on
     * when that card is removed.
     */
    private void updateTaskTemplates() {
        if (Utils.hasData(pickupArrayList)) {
            pickupArrayList.get(0).setItems(deliveryTypeTemplate);
            TaskCustomView customTaskView = getCustomTaskView(0, true);
            if (customTaskView != null) {
                customTaskView.renderCustomFields(true);
            }
        }
        if (Utils.hasData(deliveryArrayList)) {
            deliveryArrayList.get(0).setItems(deliveryTypeTemplate);
            TaskCustomView customTaskView = getCustomTaskView(0, false);
            if (customTaskView != null) {
                customTaskView.renderCustomFields(true);
            }
        }
    }

    /**
     * Null until the first template request succeeds.
     */
    public ArrayList<Item> getDeliveryTypeTemplateItems() {
        return deliveryTypeTemplate;
    }

    /**
     * Repeat tasks need the recurring setting on. N-level forms also need a non-empty product
     * selection in which every product is recurring. Other forms need only the setting.
     */
    private boolean isRecurringEnable() {
        if (AppConfig.isRecurringTask(this)) {
            if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
                if (Utils.hasData(Dependencies.getSelectedProductsArrayList())) {
                    for (Datum datum : Dependencies.getSelectedProductsArrayList()) {
                        if (!datum.isRecurring()) {
                            return false;
                        }
                    }
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivery Type Template Ends Here.
     */

    public ArrayList<JobDetails> getPickupArrayList() {
        // Never returns null, so callers can take the size directly.
        return Utils.isEmpty(pickupArrayList) ? new ArrayList<>() : pickupArrayList;
    }

    public ArrayList<JobDetails> getDeliveryArrayList() {
        return Utils.isEmpty(deliveryArrayList) ? new ArrayList<>() : deliveryArrayList;
    }

    /**
     * In workflow 0 multi-task mode with capacity management, every pickup and every delivery card
     * refreshes its capacity view. Each list entry is expected to hold a TaskCustomView.
     */
    public void setMultiplePointsOfCapacity() {
        if (userData.getData().isCapacityManagementEnabled() && userData.getData().getFormSettings().get(0).getWorkFlow() == 0 && AppConfig.isMultipleTaskAllowed(CheckOutActivity.this)) {
            for (int i = 0; i < pickupArrayList.size(); i++) {
                getCustomTaskView(i, true).setViewOfCapacity();
            }
            for (int i = 0; i < deliveryArrayList.size(); i++) {
                getCustomTaskView(i, false).setViewOfCapacity();
            }
        }
    }

    /************** Code for getting distance and time from polyline, distance matrix and distance matrix with way points **************/
    private void getDistanceAndTimeFromDistanceMatrixApi(LatLng origin, LatLng destination) {
        CommonParamJson.Builder commonParamJsonBuilder = new CommonParamJson.Builder()
                .add("originlatitude", origin.latitude)
                .add("originlongitude", origin.longitude)
                .add("destinationlatitude", destination.latitude)
                .add("destinationlongitude", destination.longitude);
        commonParamJsonBuilder = MapUtils.getJungleMapParams(CheckOutActivity.this, commonParamJsonBuilder);
        RestClient.getJungleMapsApi().getJungleMapsDistanceMatrixApi(commonParamJsonBuilder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                DistanceMatrix.Data data = baseModel.toResponseModel(DistanceMatrix.Data.class);
                DistanceMatrix matrix = new DistanceMatrix();
                matrix.setData(data);
                totalDistance = MapUtils.getDistanceInKM(matrix);
                totalTime = MapUtils.getDurationInMinutes(matrix);
                Log.e(TAG, "success: ==>>>" + totalDistance + "   --   " + totalTime);
                if (!Utils.isEmpty(totalDistance))
                    createTask();

                else {
                    new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void getDistanceAndTimeFromMatrixApi() {
        CommonParamJson.Builder commonParamJsonBuilder = new CommonParamJson.Builder();
        commonParamJsonBuilder.add("fm_token", Dependencies.getMapConfig(CheckOutActivity.this).getJungleMap().getAndroidFmKey());
        commonParamJsonBuilder = MapUtils.getDistanceFromMatrixWayPoint(CheckOutActivity.this, commonParamJsonBuilder, pickupArrayList, deliveryArrayList, 0);
        RestClient.getJungleMapsApi().getJungleMapsMatrixApi(commonParamJsonBuilder.build().getMap()).enqueue(new Callback<DistanceMatrix>() {
            @Override
            public void onResponse(Call<DistanceMatrix> call, Response<DistanceMatrix> response) {
                try {
                    totalDistance = MapUtils.getDistanceInKM(response.body());
                    totalTime = MapUtils.getDurationInSeconds(response.body());
                    android.util.Log.e(TAG, "success: ==>>>" + totalDistance + "   --   " + totalTime);
                    if (!Utils.isEmpty(totalDistance))
                        createTask();

                    else {
                        new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
                    }
                } catch (Exception e) {
                    new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DistanceMatrix> call, Throwable error) {
            }
        });
    }

    private void getPathFromDirectionAPi(LatLng origin, LatLng destination) {
        JSONArray pointsArray = new JSONArray();
        try {
            JSONObject latLngObj = new JSONObject();
            latLngObj.put("lat", String.valueOf(origin.latitude));
            latLngObj.put("lng", String.valueOf(origin.longitude));
            pointsArray.put(latLngObj);
            latLngObj = new JSONObject();
            latLngObj.put("lat", String.valueOf(destination.latitude));
            latLngObj.put("lng", String.valueOf(destination.longitude));
            pointsArray.put(latLngObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParamJson.Builder commonParamJsonBuilder = new CommonParamJson.Builder()
                .add("points", pointsArray)
                .add("driving_mode", "car");
        commonParamJsonBuilder = MapUtils.getJungleMapParams(CheckOutActivity.this, commonParamJsonBuilder);
        RestClient.getJungleMapsApi().getJungleMapsDirectionApi(commonParamJsonBuilder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                DirectionData.Data data = baseModel.toResponseModel(DirectionData.Data.class);
                PolylineOptions polyLine = data.getPolyLine(CheckOutActivity.this);
                Log.e(TAG, "Direction success: ==>>>" + polyLine);
            }
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Requests a driving route from the first pickup to the last delivery through Google
     * Directions, with every other stop as a "via:" way point, avoiding tolls and using the
     * current traffic guess. Both lists must be non-empty, which postTimeSetValidations ensures. A
     * non-empty distance leads to createTask.
     */
    private void getTotalDistanceFromWayPoint() {
        StringBuilder waypoint = new StringBuilder();
        waypoint.append("via:");
        for (int i = 1; i < pickupArrayList.size(); i++) {
            JobDetails jobDetails = pickupArrayList.get(i);
            waypoint.append(jobDetails.getLatitude()).append(",").append(jobDetails.getLongitude());
            if (pickupArrayList.size() - 1 != i || deliveryArrayList.size() > 1) {
                waypoint.append("|");
            }
        }
        // Example: one pickup and three deliveries give "via:D0|via:D1", and the last delivery is
        // the destination.
        for (int i = 0; i < deliveryArrayList.size() - 1; i++) {
            JobDetails jobDetails = deliveryArrayList.get(i);
            waypoint.append(jobDetails.getLatitude()).append(",").append(jobDetails.getLongitude());
            if (deliveryArrayList.size() - 2 != i) {
                waypoint.append("|via:");
            }
        }

        CommonParamJson.Builder directionParamsBuilder = new CommonParamJson.Builder();
        directionParamsBuilder.add("origin", pickupArrayList.get(0).getLatitude() + "," + pickupArrayList.get(0).getLongitude());
        directionParamsBuilder.add("destination", deliveryArrayList.get(deliveryArrayList.size() - 1).getLatitude() + "," + deliveryArrayList.get(deliveryArrayList.size() - 1).getLongitude());
        directionParamsBuilder.add("waypoints", waypoint);
        directionParamsBuilder.add("sensor", false);
        directionParamsBuilder.add("mode", "driving");
        directionParamsBuilder.add("alternatives", false);
        directionParamsBuilder.add("departure_time", "now");
        directionParamsBuilder.add("traffic_model", "best_guess");
        directionParamsBuilder.add("avoid", "tolls");
        directionParamsBuilder.add("key", Dependencies.getMapConfig(CheckOutActivity.this).getGoogleMap().getApiKey());
        RestClient.getGoogleMapApiInterface().fetchGoogleDistanceAndTime(directionParamsBuilder.build().getMap()).enqueue(new Callback<DirectionMatrix>() {
            @Override
            public void onResponse(Call<DirectionMatrix> call, Response<DirectionMatrix> response) {
                if (response.body().getStatus().equalsIgnoreCase("ok")) {
                    totalDistance = MapUtils.getDistanceFromDirectionWayPoint(response.body());
                    totalTime = MapUtils.getDurationFromDirectionWayPoint(response.body());
                    // When the route has no overall duration, the leg durations are used instead.
                    if (Utils.isEmpty(totalTime)) {
                        totalTime = MapUtils.getDurationFromDirectionWayPointIndividually(response.body());
                    }
                    Log.e(TAG, "way point success: ==>>>" + totalDistance + "   --   " + totalTime);
                    if (!Utils.isEmpty(totalDistance))
                        createTask();
                    else {
                        new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
                    }
                } else {
                    Utils.snackBar(CheckOutActivity.this, R.string.distance_pickup_delivery_failed);
                }
            }

            @Override
            public void onFailure(Call<DirectionMatrix> call, Throwable t) {
                Utils.snackBar(CheckOutActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Overwrites every delivery time with a 60-minute step from the first pickup. Example: a
     * pickup at 09:00 with three deliveries gives 10:00, 11:00 and 12:00. With no pickups,
     * delivery times are left as chosen.
     */
    private void setTimeChecks() {
        if (pickupArrayList.size() != 0) {
            long previousTime = pickupArrayList.get(0).getPickupTime();
            for (JobDetails details : deliveryArrayList) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(previousTime);
                calendar.add(Calendar.MINUTE, 60);
                details.setPickupTime(calendar.getTimeInMillis());
                previousTime = calendar.getTimeInMillis();
            }
        }
    }

    /**
     * The allowed window's hours are stored as ints. Minutes stay as strings and are parsed in
     * proceedToPayClick, so every value must be digits.
     */
    public void setMinTime(String hour) {
        this.minTime = Integer.parseInt(hour);
    }

    public void setMaxTime(String hour) {
        this.maxTime = Integer.parseInt(hour);
    }

    public void setMinMins(String minMins) {
        this.minMins = minMins;
    }

    public void setMaxMins(String maxMins) {
        this.maxMins = maxMins;
    }

    /**
     * Stores the ride type. Type 1 also shows the pooling message set through setPoolingMessage.
     */
    public void setRideType(int mRidetype) {
        mRideType = mRidetype;
        if (mRidetype == 1) {
            new AlertDialog.Builder(CheckOutActivity.this).message(mPoolingMessage).button(R.string.ok_text).build().show();
        }
    }

    /**
     * Parsed to a double and passed to the payment screen. The string must be numeric.
     */
    public void setCurrencyMultiplier(String currencyMultiplier) {
        this.currencyMultiplier = Double.parseDouble(currencyMultiplier);
    }

    /**
     * Logs the final times and starts the route request. With pickups and deliveries, createTask
     * runs only from that request's success; with only one of them there is no route, and it runs
     * at once.
     */
    private void postTimeSetValidations() {

        if (!Utils.isEmpty(pickupArrayList))
            Log.i("pickupTime", pickupArrayList.get(0).getPickupTime() + "");
        for (JobDetails details : deliveryArrayList) {
            Log.i("deliveryTime", details.getPickupTime() + "");
        }
        if (Utils.isEmpty(pickupArrayList) || Utils.isEmpty(deliveryArrayList))
            createTask();
        else
            getTotalDistanceFromWayPoint();
    }

    /**
     * Only the Select_Category field is kept. It is sent later as the
     * Selected_category_by_customer custom field.
     */
    public void setCheckListData(Item item) {
        if (item.getLabel().equalsIgnoreCase("Select_Category")) {
            checkListData = item.getData().toString();
        }
    }

    public void setPoolingMessage(String mPoolingMessage) {
        this.mPoolingMessage = mPoolingMessage;
    }

    private String checkListData;
    private View llNumberOfAgents;
    private ImageView ibArrow;
    private ImageView ivGshop;
    private RelativeLayout rlDescriptionHeader;
    private RelativeLayout rlRepeatTask;
    private RecyclerView rvCart;
    private EditText etDescription;
    private TextView tvCartAction;
    private TextView tvProceedToPay;
    private TextView tvQuantityAgents;
    private TextView tvCartSize;
    private TextView tvNumberOfAgents;
    /**
     * True when the user data has a non-zero payment value. It decides between the pricing path
     * and the direct path in createTask.
     */
    private boolean paymentMethodEnabled = false;
    /**
     * Time of the last back press on the root screen, used for the 2000 ms double-press exit.
     */
    private long lastBackPressed;
    private LinearLayout llCartChild;
    /**
     * agentNumber stays between 1 and 9. The default window of hour 0 to hour 23 with minutes "00"
     * to "59" accepts any time of day.
     */
    private int agentNumber = 1, minTime, maxTime = 23;
    private ArrayList<JobDetails> pickupArrayList;
    private ArrayList<JobDetails> deliveryArrayList;
    private TextView tvAddPickup;
    private TextView tvAddDelivery;
    private ToggleButton tbRepeatTask;
    private TextView tvRepeatTaskSummary;
    private List<Category> seletedServicesArrayList;
    private UserData userData;
    /**
     * Zero means no payment method is enabled.
     */
    private long valueEnabledPayment;
    private boolean isPaymentSliderEnabled = false;
    private String minMins = "00", maxMins = "59";
    /**
     * Zero until setCurrencyMultiplier is called, and passed to the payment screen as it is.
     */
    private double currencyMultiplier;
    /**
     * Null until the pricing call succeeds.
     */
    private String originalAmount;
    /**
     * Null until the repeat screen returns a schedule. Unchecking the toggle does not clear it.
     */
    private RepeatTaskModel repeatTaskModel;

}
