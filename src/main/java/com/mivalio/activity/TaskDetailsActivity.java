/*
 * Hosts TaskDetailsFragment for the job id in the intent and waits for it to report the loaded
 * task through setDeliveryTask. That call sets the Track and Rate buttons from the task's state
 * and may open tracking on its own. Tracking opens WebViewActivity on the task's tracking link.
 * Rate starts RateCommentActivity with request 514 and passes the returned message back to this
 * screen's caller.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.fragments.TaskDetailsFragment;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * One task, loaded by job id (getJobDetails) in TaskDetailsFragment. With tracking asked for
 * (is_only_tracking, both_detail_tracking) the tracking link of a running task is offered, and
 * opened at once when only tracking is wanted. A successful task can be rated; the rating's
 * message goes back to the caller as "key_message".
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Falls back to the stored user when the intent carries none.
     */
    public UserData userData;
    private TaskData currentTask;
    /**
     * isTrackingOpened makes the automatic tracking open happen only once per screen instance.
     */
    private boolean isOnlyTracking, isTracking, isTrackingOpened;
    private TextView tvTrack, tvRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        userData = (UserData) extras.getSerializable(UserData.class.getName());
        if (userData == null)
            userData = Dependencies.getUserData(this);
        int jobId = extras.getInt("job_id");
        isOnlyTracking = extras.getBoolean("is_only_tracking");
        // Only-tracking implies tracking. Example: is_only_tracking true with both_detail_tracking
        // false still gives isTracking true.
        isTracking = isOnlyTracking || extras.getBoolean("both_detail_tracking");

        tvTrack = findViewById(R.id.tvTrack);
        tvRate = findViewById(R.id.tvRate);
        // Both buttons stay hidden until the fragment delivers a task.
        Utils.setVisibility(View.GONE, tvTrack, tvRate);
        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(isOnlyTracking ? getString(R.string.tracking)
                : getString(R.string.task_details_heading, Utils.getCallTaskAs(userData, true, true)));
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), tvTrack, tvRate);

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation to avoid a duplicate load.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flTaskDetails,
                    TaskDetailsFragment.newInstance(null, userData.getData().getVendorDetails().getVendorId(), jobId, true)).commit();
        }
    }

    /** Called by TaskDetailsFragment once the task has been loaded. */
    public void setDeliveryTask(TaskData task) {
        currentTask = task;
        // Track needs tracking to be requested, the task's call button enabled and a non-empty
        // link.
        boolean canTrack = isTracking && task.isCallBtnEnabled() && !Utils.isEmpty(task.getTrackingLink());
        tvTrack.setVisibility(canTrack ? View.VISIBLE : View.GONE);
        tvRate.setVisibility(task.isTaskSuccessful() ? View.VISIBLE : View.GONE);
        // Even if setDeliveryTask runs again, tracking opens automatically only on the first
        // qualifying call.
        if (canTrack && isOnlyTracking && !isTrackingOpened) {
            isTrackingOpened = true;
            openTracking();
        }
    }

    private void openTracking() {
        Bundle bundle = new Bundle();
        bundle.putString("url_webview", currentTask.getTrackingLink());
        bundle.putString("header_webview", getString(R.string.tracking));
        Transition.transit(this, WebViewActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        if (!Utils.preventMultipleClicks())
            return;
        if (v.getId() == com.gokada.userapp.R.id.ibBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvTrack) {
            openTracking();
        } else if (v.getId() == R.id.tvRate) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            bundle.putSerializable("task_details", currentTask);
            Transition.transitForResult(this, RateCommentActivity.class, 514, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rating with data is handled; any other result leaves the Rate button
        // visible.
        if (requestCode == 514 && resultCode == RESULT_OK && data != null) {
            String message = data.getStringExtra("success_message");
            // Hidden after a rating so that the task cannot be rated again from this screen.
            tvRate.setVisibility(View.GONE);
            if (!Utils.isEmpty(message))
                Utils.snackBarSuccess(this, message);
            // The result is set but the screen stays open. The caller receives "key_message",
            // which may be null, when the user leaves.
            setResult(RESULT_OK, new Intent().putExtra("key_message", message));
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
