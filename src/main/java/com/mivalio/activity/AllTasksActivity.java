/*
 * Shows the vendor's tasks as a list that loads more pages as the user scrolls, with
 * pull-to-refresh and an external "refresh" broadcast. initializeData binds the views, fetches the
 * first page with offset 0 and attaches the scroll listener and adapter. getNextBookings posts the
 * offset to the server, parses the reply into a list of task groups and appends it to dataList.
 * setupAdapter then redraws the list or shows the empty-state views. The loading flag and the
 * limit field are shared between the scroll listener and the fetch path: the listener clears
 * loading before each page request, and it is set back only when a response leaves the list
 * non-empty.
 */
package com.mivalio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.AllTasksAdapter;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.alltaskdata.AllTaskResponse;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class AllTasksActivity extends BaseActivity implements View.OnClickListener, Constants {
    /**
     * Gate for the scroll listener, so only one next-page request is queued at a time.
     */
    private boolean loading = true;
    /**
     * limit is used as a page offset sent to the server. It starts at 0 and grows by 10 for each
     * page loaded by scrolling.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount, limit;
    private ArrayList<ArrayList<Data>> dataList;
    private TextView tvNoData;
    private ImageView ivNoTask;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private AllTasksAdapter allTasksAdapter;
    private LinearLayout llLoadMoreView;
    private UserData userData;
    /**
     * While registered, a "refresh" broadcast clears the current list and rebuilds the whole
     * screen through initializeData, including a new list and adapter.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dataList.clear();
            initializeData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tasks);

        mActivity = this;
        initializeData();
        hippoNotificationHandle();
    }

    private void onSwipeRefresh() {
        // Resetting to offset 0 makes the success handler clear the list before adding the fresh
        // first page. The full-screen loader is skipped while the swipe spinner is already
        // showing.
        limit = 0;
        getNextBookings(limit, !swipeRefreshLayout.isRefreshing());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 520 with a non-empty "key_message" extra produces a success snackbar.
        if (resultCode == RESULT_OK && requestCode == 520 && data != null) {
            if (!Utils.isEmpty(data.getStringExtra("key_message"))) {
                Utils.snackBarSuccess(this, data.getStringExtra("key_message"));
            }
        }
    }

    private void initializeData() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // A new list is created on every call, so a refresh broadcast starts from an empty list
        // bound to a new adapter.
        dataList = new ArrayList<>();
        dataList.clear();
        llLoadMoreView = findViewById(R.id.llLoadMoreView);
        ((TextView)mActivity.findViewById(com.gokada.userapp.R.id.tvHeading)).setText(mActivity.getString(R.string.tasks_en).replace(mActivity.getString(R.string.task_en), Utils.getCallTaskAs(userData, true, true)));
        tvNoData = findViewById(com.gokada.userapp.R.id.tvNoData);
        ivNoTask = findViewById(R.id.ivNoTask);
        Utils.setVisibility(View.GONE, tvNoData, ivNoTask);
        limit = 0;
        RecyclerView rvAllTasks = findViewById(R.id.rvAllTasks);
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack));
        getNextBookings(limit, !swipeRefreshLayout.isRefreshing());
        mLayoutManager = new LinearLayoutManager(this);
        rvAllTasks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger a page load.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Triggers when the last item is on screen. For example, with 5 visible
                        // children starting at position 6 and 11 items in total, 5 + 6 = 11 ≥ 11,
                        // so offset 10 is requested after the one-second delay, with the load-more
                        // footer shown meanwhile.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;

                            limit += 10;
                            llLoadMoreView.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getNextBookings(limit, false);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });

        allTasksAdapter = new AllTasksAdapter(this, dataList, userData);
        rvAllTasks.setItemAnimator(new DefaultItemAnimator());
        rvAllTasks.setLayoutManager(mLayoutManager);
        rvAllTasks.setAdapter(allTasksAdapter);
    }

    private void setupAdapter() {
        // The empty-state text is the no-task string with its tasks word replaced by the caller's
        // task name from Utils.getCallTaskAs.
        String noDataText = getString(R.string.no_task_available).replace(mActivity.getString(R.string.tasks_en), Utils.getCallTaskAs(userData, false, false));
        try {
            if (!dataList.isEmpty()) {
                allTasksAdapter.notifyDataSetChanged();
                // Re-enables scroll paging only when there is data. An empty list leaves loading
                // as it was.
                loading = true;
                tvNoData.setText(noDataText);
                Utils.setVisibility(View.GONE, tvNoData, ivNoTask);
            } else {
                tvNoData.setText(noDataText);
                Utils.setVisibility(View.VISIBLE, tvNoData, ivNoTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvNoData.setText(noDataText);
            Utils.setVisibility(View.VISIBLE, tvNoData, ivNoTask);
        }
    }

    /**
     * The limit parameter hides the field of the same name, so the success check uses the offset
     * this request was made with, not any later value.
     */
    private void getNextBookings(final int limit, boolean isShowLoader) {

        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("limit", limit)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).getAllTasks(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, isShowLoader, false) {
            @Override
            public void success(BaseModel baseModel) {
                AllTaskResponse allTaskResponse = new AllTaskResponse();
                try {
                    // The untyped response data is turned back into JSON and parsed as a list of
                    // lists of task Data. A parse failure is only logged, and handling carries on
                    // with whatever the response object then holds.
                    allTaskResponse.setData(new Gson().fromJson(new Gson().toJson(baseModel.data), new TypeToken<ArrayList<ArrayList<Data>>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                llLoadMoreView.setVisibility(View.GONE);
                // Offset 0 means a first page or a refresh, so existing rows are dropped. Later
                // pages are appended.
                if(0 == limit)
                    dataList.clear();
                dataList.addAll(allTaskResponse.getData());
                setupAdapter();
                Bundle bundleEvent = new Bundle();
                bundleEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                // Each success logs an "api_success" analytics event, and each failure below logs
                // an "api_failure" event.
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleEvent);
            }

            @Override
            public void failure(APIError error) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                llLoadMoreView.setVisibility(View.GONE);
                // On failure the list keeps its old rows, and setupAdapter shows the empty state
                // if there are none.
                setupAdapter();
                Bundle bundleEvent = new Bundle();
                bundleEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleEvent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause, so broadcasts sent while the
        // screen is paused are not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("refresh"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private void performBackAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
          performBackAction();
    }

    @Override
    public void onClick(View v) {
        // When Utils.preventMultipleClicks() returns false, the click is ignored.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case com.gokada.userapp.R.id.ibBack:
                performBackAction();
                break;
        }
    }
}
