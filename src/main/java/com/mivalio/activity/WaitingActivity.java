/*
 * Keeps the user on a still map screen after a booking is made, until the job gets a driver,
 * fails, or the waiting time runs out. Two paths lead to the same outcomes. One is a
 * CountDownTimer that polls the job through getTaskDetails, and the other is a local broadcast
 * receiver for status pushes. Both read the booking response and user data taken from the extras
 * in onCreate, and they sort the status with isJobAssigned and isJobFailed. On an outcome, each
 * path cancels the shared timer and opens the booking result screen, then the task details screen
 * as well when a driver took the job.
 */
package com.mivalio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapStateListener;
import com.mivalio.mapfiles.TouchableMapFragment;
import com.mivalio.models.BaseModel;
import com.mivalio.models.createBookingData.CreateBookingResponse;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.taskdetails.TaskDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class WaitingActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Read from the extras in onCreate. Its first form setting gives the waiting time for the
     * timer, and its vendor details go into each job request. It is passed on to whichever screen
     * comes next.
     */
    private UserData userData;
    /**
     * Gives the job id that pushes are matched against and that each job details request asks for.
     */
    private CreateBookingResponse createBookingResponseData;
    /**
     * Listens for the "refresh" action between onStart and onStop. Pushes for other jobs are
     * ignored. A status that is neither assigned nor failed leaves the screen waiting for the next
     * poll or push.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status push for this booking's job
            String jobId = intent.getStringExtra("jobId");
            // The status is -1 when the push carries no status extra.
            int jobStatus = intent.getIntExtra("jobStatus", -1);
            // The booking's job id is a number, so it is joined to "" to compare it as text with
            // the string extra.
            if (jobId.equals("" + createBookingResponseData.getData().getJobId())) {
                if (isJobAssigned(jobStatus)) {

                    // The timer is cancelled first so that no later tick or onFinish starts
                    // another check once the outcome is known.
                    timer.cancel();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    bundle.putString("neutral_message", "");
                    Transition.transitBookingSuccess(mActivity, bundle);

                    // These keys are added after the success transition for the task details
                    // screen, which is opened next with request code 508 and tracks the job.
                    bundle.putInt("job_id", createBookingResponseData.getData().getJobId());
                    bundle.putBoolean("is_only_tracking", false);
                    bundle.putBoolean("both_detail_tracking", true);
                    Transition.transitForResult(mActivity, TaskDetailsActivity.class,
                            508, bundle, true);
                } else if (isJobFailed(jobStatus)) {
                    timer.cancel();
                    Bundle bundle = new Bundle();
                    // Builds the failure text by replacing the lowercase form of the driver_en
                    // word inside unable_to_assign_driver with the name that Utils.callFleetAs
                    // returns.
                    bundle.putString("failure_message", getString(R.string.unable_to_assign_driver).replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(WaitingActivity.this, false)));
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Transition.transitBookingSuccess(mActivity, bundle);
                }
            }
        }
    };
    /**
     * Created in onCreate. It is cancelled by either path on a final outcome, and again in
     * onDestroy.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);
        mActivity = this;
        // Both booking fields are set only here, from the extras of the starting intent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            createBookingResponseData = bundle.getParcelable("create_booking_response");
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
        }
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        // The map loads asynchronously, and onMapReady sets it up once it is available.
        mapFragment.getMapAsync(this);

        int time = 0;

        // Poll at half the waiting time, at least every second and at most every 30 seconds
        if (userData.getData().getFormSettings().get(0).getWaitingScreenTime() <= 30) {
            // Integer division sets the poll interval in seconds. A waiting time of 20 gives 10, 5
            // gives 2, and 1 gives 0, which is raised to 1. A time of 45 takes the else branch and
            // gives 30.
            time = Math.max(1, userData.getData().getFormSettings().get(0).getWaitingScreenTime() / 2);
        } else {
            time = 30;
        }

        // Runs for the waiting time in milliseconds and ticks every interval. For example, 20 s
        // with a 10 s interval ticks about every 10 s and then calls onFinish at 20 s. Each tick
        // makes a non-final check.
        timer = new CountDownTimer(userData.getData().getFormSettings().get(0).getWaitingScreenTime() * 1000, time * 1000) {

            public void onTick(long millisUntilFinished) {
                getTaskDetails(false);
            }

            public void onFinish() {
                // The final check passes isLastCheck as true, so a job that is still waiting then
                // ends as a failure instead of polling again.
                cancel();
                getTaskDetails(true);
            }
        };
        timer.start();
    }

    /**
     * The back press is swallowed, so the user cannot leave this screen until an outcome moves
     * them on.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        TouchableMapFragment mapFragment = ((TouchableMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        // The map serves only as a fixed backdrop, so all gestures and controls are turned off.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, UIManager.getMapStyle()));
        // The camera is centred on the last known device location at zoom 13 with a tilt of 41.25
        // degrees.
        Location location = LocationUtils.getLastLocation(WaitingActivity.this);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latLng).zoom(13).tilt(41.25f).build()));
        // All four callbacks are empty, so map touches and camera changes cause no action here.
        new MapStateListener(googleMap, mapFragment, mActivity) {
            @Override
            public void onMapTouched() {
            }

            @Override
            public void onMapReleased() {
            }

            @Override
            public void onMapUnsettled() {
            }

            @Override
            public void onMapSettled() {
            }
        };
    }

    /**
     * Asks the server for the job's current status and acts on it. isLastCheck is true only when
     * called from the timer's onFinish, and it changes how both a waiting status and a failed
     * request are treated.
     */
    private void getTaskDetails(final Boolean isLastCheck) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("job_id", createBookingResponseData.getData().getJobId())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();

        // The request runs asynchronously, and the outcome is handled in success or failure below.
        RestClient.getApiInterface(this).getJobDetails(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
            @Override
            public void success(BaseModel responseModel) {
                TaskDetails taskResponse = new TaskDetails();
                try {
                    // Turns the body into an array of TaskData. If that throws, the trace is
                    // printed and the data stays unset, which the status line below treats as -1.
                    TaskData[] itemData = responseModel.toResponseModel(TaskData[].class);
                    taskResponse.setData(new ArrayList<TaskData>(Arrays.asList(itemData)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An answer that can't be read gives no status, as if the job were still waiting.
                int jobStatus = taskResponse.getData() == null || taskResponse.getData().isEmpty() ? -1
                        : taskResponse.getData().get(0).getJobStatus();

                // Only the first entry's status decides the outcome. The branches match those of
                // the broadcast receiver above.
                if (isJobAssigned(jobStatus)) {

                    timer.cancel();
                    Bundle bundle = new Bundle();
                    bundle.putString("neutral_message", "");
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Transition.transitBookingSuccess(mActivity, bundle);

                    bundle.putInt("job_id", createBookingResponseData.getData().getJobId());
                    bundle.putBoolean("is_only_tracking", false);
                    bundle.putBoolean("both_detail_tracking", true);
                    Transition.transitForResult(mActivity, TaskDetailsActivity.class,
                            508, bundle, true);

                } else if (isJobFailed(jobStatus) || isLastCheck) {
                    timer.cancel();
                    Bundle bundle = new Bundle();
                    bundle.putString("failure_message", getString(R.string.unable_to_assign_driver).replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(WaitingActivity.this, false)));
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Transition.transitBookingSuccess(mActivity, bundle);
                }

                // Every response that reaches success is logged as api_success, whatever the job
                // status.
                Bundle param = new Bundle();
                param.putString("item_id", "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", param);
            }

            @Override
            public void failure(APIError error) {
                // The last check after the waiting time failed: no driver is known to have taken
                // the booking, so the user is moved on as when none did.
                if (isLastCheck) {
                    Bundle bundle = new Bundle();
                    bundle.putString("failure_message", getString(R.string.unable_to_assign_driver).replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(WaitingActivity.this, false)));
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Transition.transitBookingSuccess(mActivity, bundle);
                }
                // Every failed request is logged as api_failure, whether or not it was the last
                // check.
                Bundle param = new Bundle();
                param.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", param);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only while the screen is visible. Pushes sent while it is
        // stopped are missed, but the timer keeps polling because only an outcome or onDestroy
        // cancels it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("refresh"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending tick or onFinish once the activity is gone, and unregisters the
        // receiver again.
        timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * STARTED, SUCCESSFUL, ARRIVED and ACCEPTED each mean that a driver has the job.
     */
    private boolean isJobAssigned(int status) {
        if (status == Constants.TaskStatus.STARTED.value ||
                status == Constants.TaskStatus.SUCCESSFUL.value ||
                status == Constants.TaskStatus.ARRIVED.value ||
                status == Constants.TaskStatus.ACCEPTED.value) {
            return true;
        }
        return false;
    }

    /**
     * DECLINED, CANCELED, FAILED and DELETED end the wait as a failure. Any other status keeps the
     * screen waiting.
     */
    private boolean isJobFailed(int status) {
        if (status == Constants.TaskStatus.DECLINED.value ||
                status == Constants.TaskStatus.CANCELED.value ||
                status == Constants.TaskStatus.FAILED.value || status == Constants.TaskStatus.DELETED.value) {
            return true;
        }
        return false;
    }
}
