/*
 * Shows one delivery task in a fragment and keeps its views in step with the `currentTask` field.
 * The task comes from one of two places: it is taken serialized from the arguments, or it is
 * fetched from the job-details API by job and vendor id, and then `render()` fills every view from
 * it. `render()` rebuilds the status, the history list, the custom-field list and the fare each
 * time it runs. `onClick` handles calling or messaging the agent, opening or sharing the tracking
 * link, and exporting a PDF. The export asks the server for a PDF link and starts a download
 * service. A download-complete receiver, registered from `onResume` to `onPause`, then opens the
 * file by job id in the same directory.
 */
package com.mivalio.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sydedex.ChatByUniqueIdAttributes;
import com.sydedex.HippoConfig;
import com.mivalio.R;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.activity.WebViewActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.customviews.CustomFieldCheckList;
import com.mivalio.customviews.CustomFieldDocumentView;
import com.mivalio.customviews.CustomFieldImageTaskDetails;
import com.mivalio.customviews.CustomFieldTableView;
import com.mivalio.customviews.TaskDetailConditionalView;
import com.mivalio.customviews.TaskDetailsCustomField;
import com.mivalio.customviews.TaskDetailsCustomFieldImage;
import com.mivalio.customviews.TaskHistoryCustomView;
import com.mivalio.fragment.BaseFragment;
import com.mivalio.models.BaseModel;
import com.mivalio.models.UniversalPojo;
import com.mivalio.models.taskdetails.FleetMovement;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.taskdetails.TaskDetails;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.models.userdata.Item;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.service.DownloadService;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.FileUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskDetailsFragment extends BaseFragment implements View.OnClickListener, Keys.MetaDataKeys {
    private static final String TAG = "TaskDetailsFragment";
    /**
     * Host activity cast to `TaskDetailsActivity`. It is assigned in `readBundle`, `init` and
     * `updateFragment` because network calls, view builders and `userData` lookups all go through
     * it. Every path that calls the API or renders assigns it first.
     */
    private TaskDetailsActivity activity;
    private TextView tvTaskId, tvCustomerName, tvAddress, tvDateTime, tvEmail, tvContact, tvDriverName,
            tvDriverNotes, tvFareText, tvFareValue, tvDriverLabel, tvHistoryLabel, tvViewReceipt,
            tvTaskStatus, tvTrackingLink, tvAgentPhoneNumber, tvExportTask, tvTaskOtp;
    private LinearLayout llCustomFields, llTaskHistory, llCallButtons;
    private ImageView ivNavigation;
    private AppCompatImageButton ivDriverCall, ivDriverMessage;
    /**
     * Task being displayed. It stays null until it comes from the arguments or from a successful
     * fetch, and while it is null `render` does nothing.
     */
    private TaskData currentTask;
    /**
     * Set to true only after a successful fetch. A task that was passed in through the arguments
     * therefore gives `getPath` an empty list.
     */
    private boolean isDataInCurrentTask = false;
    /**
     * Listens for completed downloads and opens the exported PDF. It rebuilds the path external
     * storage + `getDirectoryPath()` + "/" + job id + ".pdf". This is the same directory and name
     * that `exportTaskPdf` gives the download service. Any completed download broadcast that
     * carries an id triggers the open.
     */
    private BroadcastReceiver mFileDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                // -1 is the default when the broadcast has no download id, and in that case
                // nothing is opened.
                long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.e(TAG, "Receiver Called");
                if (downloadID != -1) {
                    FileUtils.getInstance().openFile(activity, new File(Environment.getExternalStorageDirectory()
                            + getDirectoryPath() + File.separator + currentTask.getJobId() + ".pdf"));
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so that the system can recreate them. Data
     * reaches the fragment only through the arguments built in `newInstance`.
     */
    public TaskDetailsFragment() {
    }

    /**
     * Chooses where the task comes from. When `is_delivery` is set, the stored ids are used to
     * fetch it; otherwise the serialized task is used. `activity` is assigned here because this
     * runs before `init`, and `getTaskDetails` already needs a context.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getBoolean("is_delivery")) {
                activity = (TaskDetailsActivity) getActivity();
                getTaskDetails(bundle.getInt("job_id"), bundle.getInt("vendor_id"));
            } else {
                currentTask = (TaskData) bundle.getSerializable(TaskData.class.getName());
            }
        }
    }

    /**
     * Stores the task and both ids every time. Only `isForwardTask` decides which of them
     * `readBundle` uses, so with true the serialized task is ignored in favour of a server fetch.
     */
    public static TaskDetailsFragment newInstance(TaskData currentTask, int vendorId, int jobId, boolean isForwardTask) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TaskData.class.getName(), currentTask);
        bundle.putInt("vendor_id", vendorId);
        bundle.putInt("job_id", jobId);
        bundle.putBoolean("is_delivery", isForwardTask);
        TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();
        taskDetailsFragment.setArguments(bundle);
        return taskDetailsFragment;
    }

    /**
     * Swaps in a new task and redraws at once. `render` touches the views, so this must only be
     * called after `onCreateView`. `isDataInCurrentTask` is left as it was.
     */
    public void updateFragment(TaskData currentTask) {
        this.currentTask = currentTask;
        render();
    }

    /**
     * Refreshes the task from the server. It takes the activity again before the request, since
     * the request uses it as its context.
     */
    public void updateFragment(int jobId, int vendorId) {
        activity = (TaskDetailsActivity) getActivity();
        getTaskDetails(jobId, vendorId);
    }

    /** Get Task Details after extracting vendor id and job id.*/
    private void getTaskDetails(int jobId, int vendorId) {

        // Request parameters: device type and access token from the app's stored session, plus the
        // vendor and job ids to look up.
        CommonParams commonParams = new CommonParams.Builder()
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("vendor_id", vendorId)
                .add("job_id", jobId)
                .build();

        ResponseResolver<BaseModel> taskDetailsResolver = new ResponseResolver<BaseModel>(activity, false, false) {
            @Override
            public void success(BaseModel responseBody) {
                // The answer body is parsed as an array of tasks. If parsing throws, the trace is
                // printed and the `hasData` check below decides from whatever `taskDetails` holds.
                TaskDetails taskDetails = new TaskDetails();
                try {
                    TaskData[] result = responseBody.toResponseModel(TaskData[].class);
                    taskDetails.setData(new ArrayList<>(Arrays.asList(result)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is shown when the answer holds no task or the fragment has left its
                // activity meanwhile.
                if (!Utils.hasData(taskDetails.getData()) || !isAdded())
                    return;
                // Only the first task of the answer is displayed.
                currentTask = taskDetails.getData().get(0);
                // Marks the task as fetched so that `getPath` returns its fleet movements.
                isDataInCurrentTask = true;
                render();
                // Hands the fetched task to the host activity as well, once the views have been
                // drawn.
                if (activity != null)
                    activity.setDeliveryTask(currentTask);
                
                // A success analytics event, whose item id and event name are both "api_success",
                // is logged only after a task has been rendered.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            @Override
            public void failure(APIError error) {
                // On failure only an "api_failure" analytics event is logged, and the views keep
                // whatever they showed before.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        };

        // The request is queued asynchronously, so `onCreateView` returns before the task arrives.
        // `render` then runs from the success callback.
        RestClient.getApiInterface(activity).getJobDetails(commonParams.getMap()).enqueue(taskDetailsResolver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_task_details, container, false);
        // Arguments are read before the views are bound. With a serialized task, `currentTask` is
        // already set when `init` calls `render`. With a fetch, that first `render` returns early
        // and the callback draws the task later.
        readBundle(getArguments());
        init(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // `unregisterReceiver` throws when the receiver is not registered, for example if
            // `onResume` failed to register it, so the exception is swallowed.
            activity.unregisterReceiver(mFileDownloadReceiver);
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The receiver listens only while the fragment is resumed. A download that finishes
            // while it is paused does not open the file.
            activity.registerReceiver(mFileDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception ignore) {
        }
    }

    /**
     * Binds every view, sets the fixed labels, wires the click listeners and hides the receipt
     * link, then draws the task if one is already present.
     */
    private void init(ViewGroup root) {
        activity = (TaskDetailsActivity) getActivity();
        tvHistoryLabel = root.findViewById(R.id.tvHistoryLabel);
        tvFareText = root.findViewById(R.id.tvFareText);
        tvFareValue = root.findViewById(R.id.tvFareValue);
        tvViewReceipt = root.findViewById(R.id.tvViewReceipt);

        tvDriverLabel = root.findViewById(R.id.tvDriverLabel);
        tvTaskOtp = root.findViewById(R.id.task_details_fragment_tv_otp);
        // The agent label is picked from the package name. A name containing "healthcare" gets the
        // doctor string, one containing "ecommerce" gets the agent string, and any other gets the
        // Driver string with its English driver word replaced by the fleet name from
        // `Utils.callFleetAs`.
        if(activity.getPackageName().contains("healthcare")){
            tvDriverLabel.setText(R.string.doctor);
        }else if(activity.getPackageName().contains("ecommerce")) {
            tvDriverLabel.setText(R.string.agent);
        }else {
            tvDriverLabel.setText(getString(R.string.Driver).replace(
                    getString(R.string.driver_en),Utils.callFleetAs(activity,true)));
        }

        tvDriverName = root.findViewById(R.id.tvDriverName);
        tvDriverNotes = root.findViewById(R.id.tvDriverNotes);
        tvTaskId = root.findViewById(R.id.tvTaskId);
        tvCustomerName = root.findViewById(R.id.tvCustomerName);
        tvAddress = root.findViewById(R.id.tvAddress);
        tvDateTime = root.findViewById(R.id.tvDateTime);
        tvContact = root.findViewById(R.id.tvContact);
        tvEmail = root.findViewById(R.id.tvEmail);

        llCustomFields = root.findViewById(R.id.llCustomFields);
        llTaskHistory = root.findViewById(R.id.llTaskHistory);
        llCallButtons = root.findViewById(R.id.llCallButtons);

        ivDriverCall = root.findViewById(R.id.ivDriverCall);
        ivDriverMessage = root.findViewById(R.id.ivDriverMessage);
        tvExportTask = root.findViewById(R.id.tvExportTask);
        tvAgentPhoneNumber = root.findViewById(R.id.tvAgentPhoneNumber);

        // After the task word is substituted, a closing "ies" is replaced with "y", so
        // "Deliveries" becomes "Delivery".
        String pdfTaskName = getString(R.string.export_task).replace(getString(R.string.task_en),
                Utils.getCallTaskAs(
                        activity.userData, true, true).replaceAll("ies$","y"));
        tvExportTask.setText(pdfTaskName);

        ivNavigation = root.findViewById(R.id.ivNavigation);
        AppConfig.getConfig(getActivity()).getIsHippoChatEnabled();
        ivDriverMessage.setImageResource(R.drawable.ic_icon_driver_message);
        tvTaskStatus = root.findViewById(R.id.tvTaskStatus);

        tvTrackingLink = root.findViewById(R.id.tvTrackingLink);
        // These six views all route to `onClick`, which tells them apart by view id.
        Utils.setOnClickListener(this, tvViewReceipt, ivDriverCall, ivDriverMessage, tvExportTask, ivNavigation,
                tvTrackingLink);

        Utils.setVisibility(View.GONE, tvViewReceipt);
        render();
    }

    /** Sets up the views using current task */
    private void render() {

        if (currentTask == null)
            return;

        // An empty fleet phone is shown as "-".
        tvAgentPhoneNumber.setText(Utils.isEmpty(currentTask.getFleetPhone()) ? "-" : currentTask.getFleetPhone());

        // When calls are masked and chat is off, only the call button is shown, and `onClick`
        // routes the call through the masking API. Otherwise both buttons depend on the fleet
        // phone: with no phone both are hidden, and with a phone both are shown along with the
        // navigation icon.
        if (AppConfig.getConfig(activity).isMasking() && !AppConfig.getConfig(activity).getIsHippoChatEnabled()) {
            Utils.setVisibility(View.GONE, ivDriverMessage);
            ivDriverCall.setVisibility(View.VISIBLE);
        } else {
            if (Utils.isEmpty(currentTask.getFleetPhone())) {
                Utils.setVisibility(View.GONE, ivDriverCall, ivDriverMessage);
            } else {
                Utils.setVisibility(View.VISIBLE, ivDriverCall, ivDriverMessage, ivNavigation);
            }
        }

        // "-" replaces only a null fleet name. An empty name is shown as it is.
        tvDriverName.setText(currentTask.getFleetName() == null ? "-" : currentTask.getFleetName());

        // Fleet notes are expected to be non-null, since `isEmpty` is called on them directly.
        // Empty notes hide the view.
        tvDriverNotes.setVisibility(currentTask.getFleetNotes().isEmpty() ? View.GONE : View.VISIBLE);
        if (!currentTask.getFleetNotes().isEmpty())
            tvDriverNotes.setText(currentTask.getFleetNotes());

        // The call buttons and the tracking link are both controlled by the single call-button
        // flag.
        llCallButtons.setVisibility(currentTask.isCallBtnEnabled() ? View.VISIBLE : View.GONE);
        tvTrackingLink.setVisibility(currentTask.isCallBtnEnabled() ? View.VISIBLE : View.GONE);

        tvTaskId.setText(getString(R.string.hash_sign) + currentTask.getJobId());

        // An empty customer username is shown as "-".
        tvCustomerName.setText(currentTask.getCustomerUsername().isEmpty() ? "-" : currentTask.getCustomerUsername());

        tvAddress.setText(currentTask.getJobAddress());
        String pickupDateTime;
        // Appointment and mobile-workforce tasks show a "pickup - delivery" range, both in the "dd
        // MMM, yyyy, hh:mm aa" format. If either parse throws, only the pickup time is shown.
        // Other types show one time: pick-up tasks show the pickup time, and all other types show
        // the delivery time.
        if (Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.APPOINTMENT
                || Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.MOBILE_WORKFORCE) {
            try {
                String pickupDate = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(),
                        "dd MMM, yyyy, hh:mm aa");
                String deliveryDate = DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(),
                        "dd MMM, yyyy, hh:mm aa");
                pickupDateTime = pickupDate + " - " + deliveryDate;
            } catch (Exception e) {
                e.printStackTrace();
                pickupDateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(),
                        "dd MMM, yyyy, hh:mm aa");
            }
        } else {
            if (currentTask.getJobType() == Constants.TaskType.PICK_UP.value) {
                pickupDateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(),
                        "dd MMM, yyyy, hh:mm aa");
            } else {
                pickupDateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(),
                        "dd MMM, yyyy, hh:mm aa");
            }
        }

        // OTP
        if (currentTask.getCustomerTaskOtp() != 0 && !currentTask.isCompleted()) {
            // The OTP line appears only when the OTP is non-zero and the task is not completed. It
            // shows as the label, " : ", then the number in bold primary colour.
            tvTaskOtp.setVisibility(View.VISIBLE);
            tvTaskOtp.setText(getString(R.string.your_otp_is_text));
            tvTaskOtp.append(" : ");
            tvTaskOtp.append(getColoredString(String.valueOf(currentTask.getCustomerTaskOtp()),
                    ContextCompat.getColor(activity, R.color.colorPrimary)));
        } else {
            tvTaskOtp.setVisibility(View.GONE);
        }

        tvDateTime.setText(pickupDateTime);

        // `Utils.assign` falls back to "-" for the email.
        tvEmail.setText(Utils.assign(currentTask.getCustomerEmail(), "-"));

        // A phone that is empty or exactly "0" is shown as "-".
        tvContact.setText(currentTask.getCustomerPhone().isEmpty()
                || currentTask.getCustomerPhone().equalsIgnoreCase("0") ? "-" : currentTask.getCustomerPhone());

        // When history exists, `Utils.isShowScheduledStatus` may replace the status text with
        // SCHEDULED. It decides from the unassigned flag, the first history entry's creation time,
        // the pickup time, the schedule offset of the first form setting and the job vertical.
        if (currentTask.getTaskHistory().size() > 0) {
            if (Utils.isShowScheduledStatus(activity, currentTask.isJobUnassigned(),
                    currentTask.getTaskHistory().get(0).getCreationDatetime(),
                    currentTask.getJobPickupDatetime(), activity.userData.getData().getFormSettings().get(0).getScheduleOffsetTime(),
                    currentTask.getJobVertical())) {
                tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(Constants.TaskStatus.SCHEDULED.value).passiveResourceId));
            } else {
                tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(currentTask.getJobStatus()).passiveResourceId));
            }
        } else {
            tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(currentTask.getJobStatus()).passiveResourceId));
        }
        // The badge colour always comes from the real job status, even when the text says
        // SCHEDULED.
        tvTaskStatus.setBackground(getTaskStatusDrawable(Constants.TaskStatus.getColorRes(currentTask.getJobStatus())));
        // Drawn in this order: history, then custom fields, then fare. The fare reads the same
        // custom-field list that was just rendered.
        renderTaskHistory();
        renderCustomFields(currentTask.getFields().getCustomField());
        setFareValues(currentTask.getFields().getCustomField());

    }

    /**
     * Builds text covering the whole string with a colour span and a bold span. `render` appends
     * it after the OTP label.
     */
    private Spannable getColoredString(String str, int color) {
        Spannable text = new SpannableString(str);
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }

    /** returns background drawable for task status.
     *
     * @param statusColor task current status
     * @return returns drawable
     */
    @SuppressWarnings("deprecation")
    private Drawable getTaskStatusDrawable(@ColorRes int statusColor) {
        // A rounded rectangle with 3dp corners, filled with the status colour. On API 23 and above
        // the colour is resolved through `Resources.getColor` with no theme; earlier versions use
        // `ContextCompat`.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utils.convertDpToPixels(activity, 3));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            gradientDrawable.setColor(activity.getResources().getColor(statusColor, null));
        else
            gradientDrawable.setColor(ContextCompat.getColor(activity, statusColor));
        return gradientDrawable;
    }

    /**
     * Returns {@link List} of {@link FleetMovement} to draw path between begin end locations.
     *
     * @return - {@link List} of {@link FleetMovement}
     */
    public List<FleetMovement> getPath() {
        // Returns the fleet movements only for a task fetched from the server. In every other case
        // it returns a new empty list, never null.
        if (isDataInCurrentTask)
            return currentTask.getFleetMovement();
        else
            return new ArrayList<>();
    }

    /** Renders all images, barcode, notes, signatures added to task */
    private void renderTaskHistory() {
        // The list is cleared first, so calling `render` again does not add duplicate rows.
        llTaskHistory.removeAllViews();
        ArrayList<String> imageUrls = new ArrayList<>();
        ArrayList<String> signatureUrls = new ArrayList<>();
        String notes = "";
        String barcodes = "";

        for (TaskHistory historyEntry : currentTask.getTaskHistory()) {
            // Assignment entries are shown unless their description mentions "Batch" or "declined
            // the task.".
            if (historyEntry.getType().equals("task_assignment")
                    && !historyEntry.getDescription().contains("Batch")
                    && !historyEntry.getDescription().contains("declined the task.")) {
                llTaskHistory.addView(new TaskHistoryCustomView(activity).render(historyEntry));
            }

            // State changes are shown unless their description contains the localized created or
            // modified text, or "Declined".
            if (historyEntry.getType().equals("state_changed")
                    && !historyEntry.getDescription().contains(activity.getString(R.string.created))
                    && !historyEntry.getDescription().contains(activity.getString(R.string.modified))
                    && !historyEntry.getDescription().contains("Declined")) {
                llTaskHistory.addView(new TaskHistoryCustomView(activity).render(historyEntry));
            }
            // Signature and image entries carry their URL in the description, and those URLs are
            // collected for the gallery blocks below.
            if (historyEntry.getType().equals("signature_image_added"))
                signatureUrls.add(historyEntry.getDescription());

            if (historyEntry.getType().equals("image_added"))
                imageUrls.add(historyEntry.getDescription());

            if (historyEntry.getType().equals("text_added")) {
                // Each note is prefixed with ", ", and `substring(2)` later strips the first one.
                // For example, notes "a" and "b" build ", a, b", which becomes "a, b".
                notes += ", " + historyEntry.getDescription();
            }
            if (historyEntry.getType().equals("barcode_added")) {
                barcodes += ", " + historyEntry.getDescription();
            }
        }

        // Summary blocks are added after the history rows, in the order Notes, Signature, Image,
        // Barcode, and each only when it has something to show.
        if (!notes.isEmpty()) {
            TaskHistory task = new TaskHistory();
            task.setDescription(notes.substring(2));
            llTaskHistory.addView(new CustomFieldImageTaskDetails(activity).showText(task, "Notes"));
        }

        if (signatureUrls.size() > 0) {
            llTaskHistory.addView(new CustomFieldImageTaskDetails(activity).renderImages(signatureUrls, "Signature"));
        }

        if (imageUrls.size() > 0) {
            llTaskHistory.addView(new CustomFieldImageTaskDetails(activity).renderImages(imageUrls, "Image"));
        }

        if (!barcodes.isEmpty()) {
            TaskHistory task = new TaskHistory();
            task.setDescription(barcodes.substring(2));
            llTaskHistory.addView(new CustomFieldImageTaskDetails(activity).showText(task, "Barcode"));
        }
        // The history heading is shown only if at least one row or block was added.
        tvHistoryLabel.setVisibility(llTaskHistory.getChildCount() == 0 ? View.GONE : View.VISIBLE);

    }

    /** renders different dynamic custom fields.
     * @param customFieldsList List of all custom fields
     */
    private void renderCustomFields(List<Item> customFieldsList) {
        // The field list is cleared first, so each `render` rebuilds it from scratch.
        llCustomFields.removeAllViews();
        for (Item block : customFieldsList) {

            // A field labelled "Selected_category_by_customer" (any case) is given app side "2"
            // before its `isShow` check runs.
            if (block.getLabel().equalsIgnoreCase("Selected_category_by_customer")) {
                block.setAppSide("2");
            }

            if (!block.isShow()) {
                continue;
            }
            // Every field that is displayed is marked readable-from-profile before its view is
            // built.
            block.setReadableFromProfile(true);

            View childView = null;
            // The data type picks the view. Text-like, date, dropdown and checkbox types share the
            // generic field view. Image, document, table, checklist and conditional types each get
            // their own view. Any other type leaves `childView` null, so nothing is added.
            switch (block.getDataType()) {
                case "Number":
                case "Email":
                case "Telephone":
                case "Barcode":
                case "Text":
                case "URL":

                case "Date":
                case "Date-Future":
                case "Date-Past":
                case "Date-Today":
                case "Date-Time":
                case "Datetime-Future":
                case "Datetime-Past":

                case "Dropdown":
                case "Checkbox":
                    childView = new TaskDetailsCustomField(activity, activity.userData).render(block);
                    break;
                case "Image":
                    childView = new TaskDetailsCustomFieldImage(activity).renderImages(block);
                    break;
                case "Document":
                    childView = new CustomFieldDocumentView(activity, null, 1).render(block);
                    break;
                case "Table":
                    childView = new CustomFieldTableView(activity, null).render(block);
                    break;
                case "Checklist":
                    childView = new CustomFieldCheckList(activity).render(block);
                    break;
                case "Conditional-Dropdown":
                case "Conditional-Checkbox":
                    childView = new TaskDetailConditionalView(activity, null).render(block);
                    break;
            }

            if (childView != null) {
                llCustomFields.addView(childView);

            }
        }
    }

    /** Sets Fare values to all labels */
    private void setFareValues(List<Item> customFieldsList) {
        // Scans every field for the labels totalFare and currencySymbol (any case), and the last
        // match of each wins. Each value gets a trailing space, so data "USD" and "120" give the
        // text "USD 120 ".
        String totalFare = "";
        String currencySymbol = "";
        for (Item block : customFieldsList) {
            if (block.getLabel().equalsIgnoreCase("totalFare")) {
                totalFare = String.valueOf(block.getData()) + " ";
            } else if (block.getLabel().equalsIgnoreCase("currencySymbol")) {
                currencySymbol = String.valueOf(block.getData()) + " ";
            }
        }

        // The fare is shown only for successful or cancelled tasks that have a totalFare field. In
        // every other case the fare views and the receipt link are hidden.
        if ((currentTask.isTaskSuccessful() || currentTask.isTaskCanceled()) && !totalFare.isEmpty()) {
            Utils.setVisibility(View.VISIBLE, tvFareText, tvFareValue);
            tvFareValue.setText(String.format("%s%s", currencySymbol, totalFare));
        } else {
            Utils.setVisibility(View.GONE, tvFareText, tvFareValue, tvViewReceipt);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too soon after the previous one are dropped before any action is taken.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivDriverCall:
                // With masking on, the call goes through the server, which answers with a message.
                // Otherwise the dialer opens with the fleet phone.
                if (AppConfig.getConfig(activity).isMasking()) {
                    callAgentByMasking();
                } else {
                    Utils.openCallDialer(getActivity(), currentTask.getFleetPhone());
                }
                break;
            case R.id.ivDriverMessage:
                // With chat enabled, a chat opens keyed by the task. The job id serves as both
                // transaction id and channel name, the user key is "cust" plus the order id, and
                // the other participant is "driver" plus the fleet id as an int. With chat off,
                // the messaging app opens with the fleet phone.
                if (AppConfig.getConfig(getActivity()).getIsHippoChatEnabled()) {
                    ArrayList<String> tags = new ArrayList<>();
                    tags.add("Customer Support");
                    tags.add("Tookan");

                    ArrayList<String> otherUserUniqueKeys = new ArrayList<>();
                    otherUserUniqueKeys.add("driver" + Utils.toInt(currentTask.getFleetId()));

                    ChatByUniqueIdAttributes.Builder builder = new ChatByUniqueIdAttributes.Builder()
                            .setTransactionId(String.valueOf(currentTask.getJobId()))
                            .setUserUniqueKey("cust" + currentTask.getOrderId())
                            .setOtherUserUniqueKeys(otherUserUniqueKeys)
                            .setChannelName(String.valueOf(currentTask.getJobId()))
                            .setTags(tags);
                    ChatByUniqueIdAttributes attrs = builder.build();
                    HippoConfig.getInstance().openChatByUniqueId(attrs);
                } else {
                    Utils.openMessagingApplication(getActivity(), currentTask.getFleetPhone());
                }
                break;
            case R.id.ivNavigation:
                // An empty tracking link shows an error snackbar instead of opening the web view.
                if (Utils.isEmpty(currentTask.getTrackingLink())) {
                    Utils.snackBar(activity, activity.getString(R.string.tracking_link_error), ivNavigation);
                    return;
                }
                // The tracking page opens in the in-app web view, with the link and a header
                // passed as extras and a slide transition.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url_webview", currentTask.getTrackingLink());
                intent.putExtra("header_webview", activity.getString(R.string.tracking));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.tvExportTask:
                exportTaskPdf();
                break;
            case R.id.tvTrackingLink:
                // The same empty-link check as for navigation, anchored to the navigation icon.
                // With a link, the system share chooser offers it as plain text.
                if (Utils.isEmpty(currentTask.getTrackingLink())) {
                    Utils.snackBar(activity, activity.getString(R.string.tracking_link_error), ivNavigation);
                    return;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, currentTask.getTrackingLink());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, null));
                break;
            default:
                break;
        }
    }

    private void callAgentByMasking() {
        // Asks the server to start a masked call for this job, using the app access token and
        // device type.
        CommonParams commonParams = new CommonParams.Builder()
                .add("job_id", currentTask.getJobId())
                .add("app_access_token", Dependencies.getAccessToken(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .build();

        ResponseResolver<BaseModel> maskingService = new ResponseResolver<BaseModel>(activity, true, true) {
            @Override
            protected void success(BaseModel responseBody) {
                // The server's message is shown as a success snackbar anchored to the activity's
                // content view.
                Utils.snackbarSuccess(activity, responseBody.getMessage(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
            }

            @Override
            protected void failure(APIError error) {

            }
        };
        RestClient.getApiInterface(activity).setCustomerMasking(commonParams.getMap()).enqueue(maskingService);
    }

    /**
     * Exports the task as a PDF: permission check, then a server request for the PDF link, then a
     * background download whose completion the receiver handles.
     */
    private void exportTaskPdf() {
        // request permission if not granted
        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If storage permission is not yet granted, the export stops here, and nothing in this
        // fragment resumes it afterwards.
        if (!AppManager.getInstance().askUserToGrantPermission(activity, permissions, getString(R.string.please_grant_permission_to_storage), 10))
            return;

        // The request carries the access token, the job id and `from_app` set to 1.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", currentTask.getJobId())
                .add("from_app", 1)
                .build();

        ResponseResolver<BaseModel> exportTaskPdf = new ResponseResolver<BaseModel>(activity, true, true) {
            @Override
            protected void success(BaseModel responseBody) {
                // The PDF's download URL is read from the parsed response through `getPdfTask`.
                final UniversalPojo taskDetails = responseBody.toResponseModel(UniversalPojo.class);
                try {
                    Utils.snackBar(activity, getString(R.string.file_downloading), 1);
                    // The download service gets the URL, the directory path and the job id as the
                    // file name, which is the path the download receiver later opens. If starting
                    // the service throws, the link is handed to `Utils.redirectUserToUrl` instead.
                    activity.startService(DownloadService.getDownloadService(activity, taskDetails.getPdfTask(),
                            getDirectoryPath(), String.valueOf(currentTask.getJobId())));
                } catch (Exception e) {
                    Utils.redirectUserToUrl(activity, taskDetails.getPdfTask());
                    e.printStackTrace();
                }
            }

            @Override
            protected void failure(APIError error) {

            }
        };
        RestClient.getApiInterface(activity).exportTaskPdf(commonParams.getMap()).enqueue(exportTaskPdf);
    }

    /**
     * The directory relative to external storage: "/" + app name + "/" + the documents folder
     * name. Both the export and the download receiver use it, so the file is saved and looked up
     * in the same place.
     */
    private String getDirectoryPath() {
        return File.separator + getString(R.string.app_name) + File.separator + Constants.FileType.DOCUMENTS.directory;
    }
}
