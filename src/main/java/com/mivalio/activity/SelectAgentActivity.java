/*
 * Loads service providers near the origin passed in the intent, lists them as rows, and books the
 * task with the one tapped. onCreate reads the UserData and the task parameter map from
 * CheckOutActivity; getServiceProviders loads the list and renderAgents draws it. onAgentSelected
 * writes fleet_id into taskMap. With payment on, it then prices the task and opens
 * MakePaymentActivity; otherwise, after a confirmation, it creates one task or a recurring rule.
 * Both creation paths use getCreateResolver, which opens the booking-success screen, and every
 * request after a selection sends taskMap or a copy of it.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.pricing.CustomPricing;
import com.mivalio.models.pricing.Data;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Service providers near the task's origin (CheckOutActivity, request 509). The chosen one goes
 * as "fleet_id" into the task: priced and on to the payment screen when payment is on, else
 * created here (recurring when asked for).
 */
public class SelectAgentActivity extends BaseActivity implements View.OnClickListener {
    private UserData userData;
    /**
     * Task parameters from CheckOutActivity; onAgentSelected adds fleet_id before any request uses
     * them.
     */
    private HashMap<String, String> taskMap;
    private LinearLayout llAgents;
    private TextView tvNoData;

    /** A provider as get_service_providers sends it. */
    static class Agent {
        /**
         * Gson fills these fields from the JSON keys named in SerializedName; fleetId becomes the
         * fleet_id sent with the task.
         */
        @SerializedName("fleet_id")
        long fleetId;
        @SerializedName("fleet_name")
        String fleetName;
        @SerializedName("fleet_phone")
        String fleetPhone;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_agent);
        mActivity = this;
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // The extra under CheckOutActivity's class name must be a HashMap<String, String>; the
        // annotation on onCreate hides the unchecked-cast warning.
        taskMap = (HashMap<String, String>) getIntent().getSerializableExtra(CheckOutActivity.class.getName());
        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(getString(R.string.select_driver_text)
                .replace(getString(R.string.driver_en), Utils.callFleetAs(this, true)));
        llAgents = findViewById(R.id.llAgents);
        tvNoData = findViewById(com.gokada.userapp.R.id.tvNoData);
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack));
        // Loading starts at once; the list stays empty until the response arrives.
        getServiceProviders();
    }

    /**
     * Sends the access token, the vendor and user IDs and the first form's ID; latitude and
     * longitude are added only when a LatLng extra is present.
     */
    private void getServiceProviders() {
        LatLng origin = getIntent().getParcelableExtra(LatLng.class.getName());
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId());
        if (origin != null)
            builder.add("latitude", origin.latitude).add("longitude", origin.longitude);
        RestClient.getApiInterface(this).getServiceProviders(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // A null parse result counts as an empty list, so the no-data text shows.
                Agent[] agents = baseModel.toResponseModel(Agent[].class);
                renderAgents(agents == null ? new ArrayList<>() : Arrays.asList(agents));
            }

            @Override
            protected void failure(APIError error) {
                // A failed request also draws the empty state.
                renderAgents(new ArrayList<>());
            }
        });
    }

    /**
     * Clears earlier rows, shows the no-data text only when the list is empty, and adds one
     * clickable row per provider.
     */
    private void renderAgents(List<Agent> agents) {
        llAgents.removeAllViews();
        // The lowercase driver word in the message is replaced by the fleet term from
        // Utils.callFleetAs.
        tvNoData.setText(getString(R.string.no_agents_available).replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(this, false)));
        tvNoData.setVisibility(agents.isEmpty() ? View.VISIBLE : View.GONE);
        for (final Agent agent : agents) {
            View row = getLayoutInflater().inflate(R.layout.item_agent, llAgents, false);
            ((TextView) row.findViewById(R.id.tvAgentName)).setText(agent.fleetName);
            ((TextView) row.findViewById(R.id.tvAgentPhone)).setText(Utils.assign(agent.fleetPhone));
            // Each row keeps its own agent, so a tap books that provider.
            row.setOnClickListener(v -> onAgentSelected(agent));
            llAgents.addView(row);
        }
    }

    private void onAgentSelected(Agent agent) {
        if (!Utils.preventMultipleClicks())
            return;
        // fleet_id is written before the branch, so both pricing and creation carry the chosen
        // provider; picking another one overwrites it.
        taskMap.put("fleet_id", String.valueOf(agent.fleetId));
        // With payment on, no confirmation is shown here, and pricing and payment follow.
        if (getIntent().getBooleanExtra("is_payment_enabled", false)) {
            openPayment(agent);
            return;
        }
        final RepeatTaskModel repeatTaskModel = getIntent().getParcelableExtra("repeat_task_model");
        // A recurring rule is made only when the flag is set and a model was passed; a flag
        // without a model creates a single task.
        final boolean isRepeatTask = getIntent().getBooleanExtra("is_repeat_task", false) && repeatTaskModel != null;
        // The lowercase task word in the prompt is replaced by the task term from
        // Utils.getCallTaskAs.
        String message = getString(R.string.are_you_sure_book_this_task)
                .replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData, true, false));
        new OptionsDialog.Builder(this).message(message).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int id, Bundle data) {
                if (isRepeatTask)
                    createRecurringTask(repeatTaskModel);
                else
                    RestClient.getApiInterface(mActivity).createTaskViaVendor(taskMap).enqueue(getCreateResolver());
            }

            @Override
            public void performNegativeAction(int id, Bundle data) {
            }
        }).build().show();
    }

    /** Prices the task with the chosen provider, then goes on to the payment screen. */
    private void openPayment(final Agent agent) {
        // Sends the whole taskMap, fleet_id included, to the pricing API.
        RestClient.getPricingApiInterface(this).calculatePricing(taskMap).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                CustomPricing customPricing = new CustomPricing();
                customPricing.setData(baseModel.toResponseModel(Data.class));
                // Copies every incoming extra, so MakePaymentActivity gets the same flags and
                // repeat model this screen got, and then adds the task map, the provider and the
                // pricing.
                Bundle bundle = new Bundle(getIntent().getExtras());
                bundle.putSerializable(CheckOutActivity.class.getName(), taskMap);
                bundle.putString("fleet_id", String.valueOf(agent.fleetId));
                bundle.putParcelable("custom_pricing", customPricing);
                bundle.putString("original_amount", customPricing.getData().getOriginalAmount() + "");
                try {
                    // Counts the entries in the deliveries JSON array, with "[]" as the fallback
                    // passed to Utils.assign; two delivery objects give 2. Bad JSON leaves the key
                    // unset.
                    bundle.putInt("numberOfDeliveries", new JSONArray(Utils.assign(taskMap.get("deliveries"), "[]")).length());
                } catch (JSONException ignored) {
                }
                Transition.transitForResult(mActivity, MakePaymentActivity.class, 509, bundle);
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }

    /**
     * Used for both single and recurring creation; on success it opens the booking-success screen
     * with the server's message and the UserData.
     */
    private ResponseResolver<BaseModel> getCreateResolver() {
        return new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                Bundle bundle = new Bundle();
                bundle.putString("success_message", baseModel.getMessage());
                bundle.putSerializable(UserData.class.getName(), userData);
                Transition.transitBookingSuccess(mActivity, bundle);
            }

            @Override
            protected void failure(APIError error) {
            }
        };
    }

    /** The task as task_body of a recurring rule, as CheckOutActivity sends it. */
    private void createRecurringTask(RepeatTaskModel repeatTaskModel) {
        Calendar start = Calendar.getInstance();
        // The recurring rule starts at the model's start instant, not at the task's pickup time.
        start.setTimeInMillis(repeatTaskModel.getStartDate());
        // startOn and start_date send the same start instant, in a 12-hour month-first format and
        // a 24-hour ISO-like format.
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("cycle", Dependencies.getCycleValue(this, repeatTaskModel.getRepeatTaskMode()))
                .add("layout_type", taskMap.get("layout_type"))
                .add("startOn", DateUtils.getInstance().getFormattedDate(start.getTime(), "MM/dd/yyyy hh:mm aa"))
                .add("start_date", DateUtils.getInstance().getFormattedDate(start.getTime(), "yyyy-MM-dd HH:mm:ss"));
        // The occurrence count is sent only for ends-after schedules.
        if (repeatTaskModel.isEndsAfter())
            builder.add("occurences", repeatTaskModel.getEndsAfterOccurances());
        // For ends-on schedules the start is cut to its day and must be before the end date.
        // Otherwise an alert shows and nothing is sent.
        if (repeatTaskModel.isEndsOn()) {
            String startDay = DateUtils.getInstance().getFormattedDate(start.getTime(), "yyyy-MM-dd");
            if (!DateUtils.getInstance().getDate(startDay).before(repeatTaskModel.getEndsOnDate())) {
                new AlertDialog.Builder(this).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                return;
            }
            builder.add("end_date", DateUtils.getInstance().getFormattedDate(repeatTaskModel.getEndsOnDate(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            // Otherwise Dependencies.getEndDateForOccurance works out end_date from the start and
            // the model.
            builder.add("end_date", Dependencies.getEndDateForOccurance(this, start.getTime(), repeatTaskModel));
        }
        try {
            // cycle_def is a JSON object keyed by list position, so Monday and Wednesday (Calendar
            // 2 and 4) give {"0":2,"1":4}; it is empty when the model has no weekdays.
            JSONObject cycleDef = new JSONObject();
            for (int i = 0; i < repeatTaskModel.getRepeatTaskWeekDays().size(); i++)
                cycleDef.put("" + i, repeatTaskModel.getRepeatTaskWeekDays().get(i));
            builder.add("cycle_def", cycleDef);
        } catch (JSONException e) {
            Utils.snackBar(this, R.string.something_went_wrong);
            return;
        }
        // task_body is a copy of taskMap without the pickup and delivery times, access_id and
        // promo_id, and with currency_id added; taskMap itself stays the same.
        HashMap<String, String> taskBody = new HashMap<>(taskMap);
        taskBody.remove("job_pickup_datetime");
        taskBody.remove("job_delivery_datetime");
        taskBody.remove("access_id");
        taskBody.remove("promo_id");
        taskBody.put("currency_id", Utils.getCurrencyId());
        builder.add("task_body", new JSONObject(taskBody));
        RestClient.getApiInterface(this).createRecurringTaskViaVendor(builder.build().getMap()).enqueue(getCreateResolver());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.gokada.userapp.R.id.ibBack)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
