/*
 * Builds one collapsible task section of the checkout form, for an appointment, pickup or
 * delivery, and keeps a JobDetails object in step with what the user enters. The constructor
 * inflates the layout and attaches listeners, but render() must run next: it binds the JobDetails,
 * sets the section up by layout type, builds the custom fields, pre-fills contact data and sets
 * default times and capacity visibility. Text watchers, the country picker, the date picker and
 * the order-now switch then write straight into that JobDetails. The checkout activity hears about
 * removal, expanding and field positions through JobItemListener. It returns addresses, images,
 * documents, barcodes and permission results through public methods, which are routed to the
 * custom field view last recorded by setCustomFieldPosition.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.FavLocationActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.listener.JobItemListener;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, country-picker, custom-field and JobDetails listener, so the child field
 * views, the picker and the bound JobDetails all call back into this one object, which owns a
 * single inflated root view.
 */
public class TaskCustomView implements View.OnClickListener, CountryPickerListener, CustomFieldListener, JobDetails.Listener {
    private String TAG = TaskCustomView.class.getName();
    /**
     * The checkout activity passed to the constructor; every callback to it carries the root view
     * and isPickup so it can tell which section is speaking.
     */
    private JobItemListener jobItemListener;
    private TextView tvTaskDetailsHeader;
    private MaterialEditText etTaskDetailsAddress;
    private MaterialEditText etTaskDetailsName;
    private MaterialEditText etStartTime;
    private View vwSeperator;
    private TextView tvTaskDetailsCountryCode;
    private MaterialEditText etTaskDetailsPhoneNumber;
    private MaterialEditText etEndDateTime;
    private MaterialEditText etTaskDetailsEmail;
    private LinearLayout llTaskCustomFields;
    private LinearLayout llTaskDetailsChild;
    private TextView tvTaskDetailsRemove;
    private MaterialEditText etTaskDetailsCapacity;
    private CountryPicker countryPicker;
    private RelativeLayout rlPhone;
    /**
     * Set in render(): true for layout types 1 to 3 and false for type 4. It chooses between user
     * and delivery option templates in renderCustomFields, so it must be set before that call.
     */
    private boolean isPickup = true;
    private UserData mUserData;
    private List<Category> seletedServicesArrayList;
    private View view;
    private Context mContext;
    /**
     * The view of the last item that reported itself through setCustomFieldPosition. Each typed
     * getter below returns it only if it has the matching class.
     */
    private Object customFieldPositionView;
    private Switch cbOrderNow;
    private NestedScrollView scrollView;
    /**
     * Null until render() assigns it. The text watchers and the order-now listener write into it,
     * so render() has to run before any of them fire.
     */
    private JobDetails jobDetails;
    /**
     * Together with minTime, minMins and maxMins, this bounds the time of day that
     * openDateTimePicker accepts. The defaults give 00:00 to 23:59, and the *_time_check and
     * *_minutes_check custom fields overwrite them.
     */
    private int maxTime = 23;
    private CheckOutActivity mActivity;
    private int minTime;
    private String minMins = "00";
    private String maxMins = "59";

    /**
     * Only finds and wires the views; no data is shown until render() supplies a JobDetails.
     */
    public TaskCustomView(CheckOutActivity checkOutActivity, UserData userData, List<Category> seletedServicesArrayList) {
        this.mActivity = checkOutActivity;
        this.jobItemListener = checkOutActivity;
        this.mUserData = userData;
        this.seletedServicesArrayList = seletedServicesArrayList;
        // Inflated with no parent, so the caller decides where the returned root view is attached.
        view = LayoutInflater.from(checkOutActivity).inflate(R.layout.layout_custom_task, null);
        mContext = view.getContext();
        tvTaskDetailsHeader = view.findViewById(R.id.tvTaskDetailsHeader);
        etTaskDetailsAddress = view.findViewById(R.id.etTaskDetailsAddress);
        etTaskDetailsName = view.findViewById(R.id.etTaskDetailsName);
        etStartTime = view.findViewById(R.id.etStartDateTime);
        vwSeperator = view.findViewById(R.id.vwSeperator);
        tvTaskDetailsCountryCode = view.findViewById(R.id.tvCountryCode);
        etTaskDetailsPhoneNumber = view.findViewById(R.id.etTaskDetailsPhone);
        etEndDateTime = view.findViewById(R.id.etEndDataTime);
        etTaskDetailsEmail = view.findViewById(R.id.etTaskDetailsEmail);
        llTaskCustomFields = view.findViewById(R.id.llTaskCustomFields);
        llTaskDetailsChild = view.findViewById(R.id.llTaskDetailsChild);
        tvTaskDetailsRemove = view.findViewById(R.id.tvTaskDetailsRemove);
        etTaskDetailsCapacity = view.findViewById(R.id.etTaskDetailsCapacity);
        RelativeLayout rlTaskDetailsHeader = view.findViewById(R.id.rlTaskDetailsHeader);
        LinearLayout llCountryCode = view.findViewById(R.id.llCountryCode);
        rlPhone = view.findViewById(R.id.rlPhone);
        cbOrderNow = view.findViewById(R.id.cbOrderNow);
        // Registers this object on the six clickable views; onClick tells them apart by view id.
        Utils.setOnClickListener(this, tvTaskDetailsRemove, rlTaskDetailsHeader, etTaskDetailsAddress, etStartTime, llCountryCode, etEndDateTime);
        // The watchers call jobDetails only when text changes, which is why adding them before
        // render() is safe.
        setAllTextChangeListeners();
        setOnCheckedListener();
    }

    /**
     * Returns the same root view on every call, after rebinding it to the given JobDetails. The
     * switch on layout type runs before renderCustomFields because it sets isPickup. The pre-fill
     * step needs the first form setting to exist, since get(0) is called on it.
     */
    public View render(JobDetails jobDetails, NestedScrollView scrollView, boolean isCustomfieldDefaultEnabled) {
        this.jobDetails = jobDetails;
        jobDetails.setListener(this);
        this.scrollView = scrollView;
        etTaskDetailsAddress.setText(Utils.assign(jobDetails.getAddress()));
        // Default dial code; the pre-fill step below may replace it with the code split from the
        // stored phone number.
        tvTaskDetailsCountryCode.setText("+234");
        etStartTime.setText("");
        etEndDateTime.setText("");
        // Collapsing first makes openTaskDetails further down see GONE, expand the section and
        // tell the activity to close the other sections.
        llTaskDetailsChild.setVisibility(View.GONE);
        tvTaskDetailsRemove.setVisibility(jobDetails.isHideRemove() ? View.GONE : View.VISIBLE);
        // Types 1 and 2 get an appointment-style header with a start field and a visible end
        // field. Type 3 is pickup and type 4 is delivery, which hides the start field and
        // separator. Any other value keeps the previous labels and isPickup.
        switch (jobDetails.getLayoutType()) {
            case 1:
            case 2:
                etStartTime.setFloatingLabelText(mContext.getString(R.string.start_time));
                etStartTime.setHint(mContext.getString(R.string.enter_start_time));
                isPickup = true;
                etEndDateTime.setVisibility(View.VISIBLE);
                tvTaskDetailsHeader.setText(String.format("%s %s", Utils.getCallTaskAs(mUserData, true, true), mContext.getString(R.string.details)));
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appointment, 0, 0, 0);
                break;
            case 3:
                tvTaskDetailsHeader.setText(R.string.pick_up_details);
                etStartTime.setFloatingLabelText(mContext.getString(R.string.pickup_time));
                etStartTime.setHint(mContext.getString(R.string.enter_pickup_time));
                isPickup = true;
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pickup_heading, 0, 0, 0);
                etStartTime.setVisibility(View.VISIBLE);
                vwSeperator.setVisibility(View.VISIBLE);
                break;
            case 4:
                etStartTime.setFloatingLabelText(mContext.getString(R.string.delivery_time));
                etStartTime.setHint(mContext.getString(R.string.enter_delivery_time));
                isPickup = false;
                tvTaskDetailsHeader.setText(R.string.delivery_details);
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delivery_heading, 0, 0, 0);
                etStartTime.setVisibility(View.GONE);
                vwSeperator.setVisibility(View.GONE);
                break;
        }
        renderCustomFields(isCustomfieldDefaultEnabled);
        setEndTimeAccessibility();
        openTaskDetails();

        // Pre-fill is skipped when workflow is 0 on a delivery (type 4) section, or when the
        // pre-fill setting is 0. Example: workflow 2, type 4, setting 1 gives a pre-filled
        // section.
        if ((mUserData.getData().getFormSettings().get(0).getWorkFlow() != 0 || jobDetails.getLayoutType() != 4)
                && AppConfig.getShowPreFilledData(mContext) != 0) {
            etTaskDetailsName.setText(jobDetails.getUsername());
            etTaskDetailsEmail.setText(jobDetails.getEmail());
            try {
                // Index 0 is taken as the dial code and index 1 as the local number. Any exception
                // restores the default code, and with setting 1 it also clears the stored phone.
                String numbers[] = Utils.splitNumberByCode(mContext, jobDetails.getPhoneNumber());
                tvTaskDetailsCountryCode.setText(numbers[0]);
                etTaskDetailsPhoneNumber.setText(numbers[1]);
            } catch (Exception e) {
                tvTaskDetailsCountryCode.setText("+234");
                if (AppConfig.getShowPreFilledData(mActivity) == 1)
                    jobDetails.setPhoneNumber("");
            }

            // With setting 2 the fields are filled first and then hidden, so the JobDetails keeps
            // the pre-filled values while the user cannot see or edit them.
            if (AppConfig.getShowPreFilledData(mActivity) == 2)
                Utils.setVisibility(View.GONE, etTaskDetailsName, etTaskDetailsEmail, rlPhone);
        }
        int workFlow = mUserData.getData().getFormSettings().get(0).getWorkFlow();
        // Workflows 3 and 4 count as 0 here, and only for deciding whether the order-now switch is
        // offered.
        workFlow = workFlow == 3 || workFlow == 4 ? 0 : workFlow;
        // Passing true adds 15 minutes to the base time. Example: nothing stored yet at 09:50
        // gives 10:05 on a type 3 section under workflow 0.
        setDateTime(true);
        if (Dependencies.isOrderNow(mContext) && workFlow == 0) {
            cbOrderNow.setVisibility(View.VISIBLE);
            // If the switch was unchecked, this fires its listener, which calls setDateTime(false)
            // and replaces the start text with the order-now label; jobDetails is already bound at
            // this point.
            cbOrderNow.setChecked(true);
        } else {
            cbOrderNow.setVisibility(View.GONE);
        }
        // Types 1 to 3 show the capacity field with capacity layout 3 when the activity has at
        // most one delivery section, and otherwise hide it with layout 4. Type 4 hides it with
        // layout 3 only when pickups exist and the delivery list is empty.
        if (mUserData.getData().isCapacityManagementEnabled()) {
            if (jobDetails.getLayoutType() == 3 || jobDetails.getLayoutType() == 2 || jobDetails.getLayoutType() == 1) {
                if (mActivity.getDeliveryArrayList().size() <= 1) {
                    Dependencies.setCapacityLayout(mActivity, 3);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                } else {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 4);
                }

            } else if (jobDetails.getLayoutType() == 4) {
                if (!mActivity.getPickupArrayList().isEmpty() && mActivity.getDeliveryArrayList().size() <= 0) {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 3);
                } else {
                    Dependencies.setCapacityLayout(mActivity, 4);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * Same decision as the end of render(), rerun when the header reopens the section. The one
     * difference is in the type 4 branch: it hides the field when the delivery list has at most
     * one entry, where render() needs it to be empty.
     */
    public void setViewOfCapacity() {
        if (mUserData.getData().isCapacityManagementEnabled()) {
            if (jobDetails.getLayoutType() == 3 || jobDetails.getLayoutType() == 2 || jobDetails.getLayoutType() == 1) {
                if (mActivity.getDeliveryArrayList().size() <= 1) {
                    Dependencies.setCapacityLayout(mActivity, 3);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                } else {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 4);
                }

            } else if (jobDetails.getLayoutType() == 4) {
                if (!mActivity.getPickupArrayList().isEmpty() && mActivity.getDeliveryArrayList().size() <= 1) {
                    etTaskDetailsCapacity.setVisibility(View.GONE);
                    Dependencies.setCapacityLayout(mActivity, 3);
                } else {
                    Dependencies.setCapacityLayout(mActivity, 4);
                    etTaskDetailsCapacity.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checked by default in render() when order-now is allowed and the adjusted workflow is 0.
     */
    public boolean isOrderNow() {
        return cbOrderNow.isChecked();
    }

    /**
     * Starts from the stored pickup time, or from now when none is stored, and adds 15 minutes
     * only when the flag is true. The switch listener passes false so toggling does not move the
     * time. Exceptions, for example from reading form settings, are printed and ignored.
     */
    public void setDateTime(boolean isGetPickupFromSelectedItems) {
        Calendar calendar = Calendar.getInstance();
        if (jobDetails.getPickupTime() != 0)
            calendar.setTimeInMillis(jobDetails.getPickupTime());
        if (isGetPickupFromSelectedItems) {
            calendar.add(Calendar.MINUTE, 15);
        }
        try {
            int workFlow = mUserData.getData().getFormSettings().get(0).getWorkFlow();
            switch (workFlow) {
                case 0:
                    // Under workflow 0, only type 3 and type 4 sections get a time here; types 1
                    // and 2 are left unchanged.
                    if (jobDetails.getLayoutType() == 3) {
                        jobDetails.setPickupTime(calendar.getTimeInMillis());
                        if (cbOrderNow.isChecked()) {
                            etStartTime.setText(R.string.order_now);
                        } else {
                            etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                        }
                    }
                    if (jobDetails.getLayoutType() == 4) {
                        // The delivery start ignores the base computed above and is the activity's
                        // latest pickup time plus 60 minutes. Example: latest pickup 14:00 stores
                        // 15:00.
                        calendar.setTimeInMillis(mActivity.getMaxPickupTime());
                        calendar.add(Calendar.MINUTE, 60);
                        jobDetails.setPickupTime(calendar.getTimeInMillis());
                        if (cbOrderNow.isChecked()) {
                            etStartTime.setText(R.string.order_now);
                        } else {
                            etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                        }
                    }
                    break;
                case 3:
                case 4:
                    // Workflows 3 and 4 store the base time for any layout type. With order-now
                    // checked, the label is shown but the time is still stored.
                    jobDetails.setPickupTime(calendar.getTimeInMillis());
                    if (cbOrderNow.isChecked()) {
                        etStartTime.setText(R.string.order_now);
                    } else {
                        etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                    }
                    break;
                default:
                    // Every other workflow sets both start and end through setDateTimeText, so the
                    // end gets the product-duration buffer.
                    setDateTimeText(calendar.getTime(), true);
                    Log.e(TAG, "Start Time :: " + jobDetails.getPickupTime());
                    Log.e(TAG, "End Time :: " + jobDetails.getDeliveryTime());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums duration times quantity over selected products that have a duration. The end field is
     * editable only when that total is zero or less, because otherwise setEndTimeBuffer derives
     * the end from it.
     */
    private void setEndTimeAccessibility() {
        long totalTime = 0;
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> dataArrayList = Dependencies.getSelectedProductsArrayList();
        for (int loopIndex = 0; loopIndex < dataArrayList.size(); loopIndex++) {
            com.mivalio.models.ProductCatalogueData.Datum data = dataArrayList.get(loopIndex);
            if (data.hasDuration())
                totalTime += (data.getDuration() * data.getSelectedQuantity());
        }
        etEndDateTime.setEnabled(totalTime <= 0);

        //setTextColorChangeOnDisable
        etEndDateTime.setTextColor(ContextCompat.getColor(mActivity, (totalTime <= 0) ? R.color.et_text_color : R.color.black_30));
    }

    /**
     * Treats totalSeconds as seconds and splits it into hours, minutes and seconds before adding
     * each to the calendar. Example: 3725 gives 1 hour, 2 minutes and 5 seconds. Each part is cast
     * to int.
     */
    private void timeConversion(long totalSeconds, Calendar calendar) {
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        calendar.add(Calendar.SECOND, (int) seconds);
        calendar.add(Calendar.MINUTE, (int) minutes);
        calendar.add(Calendar.HOUR, (int) hours);
        Log.e(TAG, hours + " hours " + minutes + " minutes " + seconds + " seconds");
    }

    /**
     * Changes the calendar it is given, so the caller reads the end time from the same object.
     * With product durations the end is start plus their total and the end field is locked;
     * without any, the end is start plus 60 minutes and stays editable.
     */
    private void setEndTimeBuffer(Calendar calendar) {
        long totalTime = 0;
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> dataArrayList = Dependencies.getSelectedProductsArrayList();
        for (int loopIndex = 0; loopIndex < dataArrayList.size(); loopIndex++) {
            com.mivalio.models.ProductCatalogueData.Datum data = dataArrayList.get(loopIndex);
            if (data.hasDuration())
                totalTime += (data.getDuration() * data.getSelectedQuantity());
        }
        // Example: two products of 1800 with quantity 1 total 3600, which adds one hour to the
        // start.
        if (totalTime > 0) {
            timeConversion(totalTime, calendar);
            etEndDateTime.setEnabled(false);
        } else {
            calendar.add(Calendar.MINUTE, 60);
            etEndDateTime.setEnabled(true);
        }
    }

    /**
     * Wraps each element in a new Item, so the setData and setAppSide calls in renderCustomFields
     * change the new objects and not the elements of the source list.
     */
    private List<Item> getCopiedItemList(List<Item> itemList) {
        List<Item> copyList = new ArrayList<>();
        for (Item item : itemList) {
            copyList.add(new Item(item));
        }
        return copyList;
    }

    // True when the list is non-empty and every product has the first product's (non-null) parent category
    private boolean hasSameParentCategory(ArrayList<com.mivalio.models.ProductCatalogueData.Datum> dataList) {
        // An empty list gives false, which lets the caller index get(0) safely once this returns
        // true.
        if (Utils.isEmpty(dataList))
            return false;
        // The first pass compares element 0 with itself and so only checks that its parent
        // category is non-null.
        for (int index = 0; index < dataList.size(); index++) {
            if (dataList.get(0).getParentCategoryId() == null
                    || !dataList.get(0).getParentCategoryId().equals(dataList.get(index).getParentCategoryId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks one template in this order: the activity's delivery-type items; then, when all
     * selected products share a parent category, the first product's user or delivery options;
     * then the global user or delivery options. isPickup chooses user versus delivery options. A
     * false flag uses the additional options instead.
     */
    public void renderCustomFields(boolean isDefaultTemplate) {
        UserOptions userOptions = new UserOptions();
        // Cleared first so calling this again, for example from render(), does not stack duplicate
        // field views.
        llTaskCustomFields.removeAllViews();
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> selectedDataList = Dependencies.getSelectedProductsArrayList();
        if (isDefaultTemplate) {
            if (Utils.hasData(mActivity.getDeliveryTypeTemplateItems())) {
                userOptions.setItems(getCopiedItemList(mActivity.getDeliveryTypeTemplateItems()));
            } else if (hasSameParentCategory(selectedDataList) && (selectedDataList.get(0).getUserOptions() != null || selectedDataList.get(0).getDeliveryOptions() != null)) {
                // In this branch a missing option set for the current role, such as a pickup
                // section whose product has only delivery options, leaves the list empty and the
                // method returns without trying the global options.
                if (isPickup) {
                    if (selectedDataList.get(0).getUserOptions() != null) {
                        userOptions.setItems(getCopiedItemList(selectedDataList.get(0).getUserOptions().getItems()));
                    }
                } else {
                    if (selectedDataList.get(0).getDeliveryOptions() != null) {
                        userOptions.setItems(getCopiedItemList(selectedDataList.get(0).getDeliveryOptions().getItems()));
                    }
                }
            } else if (isPickup) {
                if (Dependencies.getUserOptions(mActivity) != null) {
                    // These items do not pass through getCopiedItemList, so the changes made in
                    // the loop below apply to the objects Dependencies returns.
                    userOptions.setItems(Dependencies.getUserOptions(mActivity).getItems());
                }
            } else {
                if (Dependencies.getDeliveryOptions(mActivity) != null) {
                    userOptions.setItems(Dependencies.getDeliveryOptions(mActivity).getItems());
                }
            }
        } else {
            if (Dependencies.getAdditionalOptions(mActivity) != null) {
                userOptions.setItems(Dependencies.getAdditionalOptions(mActivity).getItems());
            }
        }
        // With no items it returns before jobDetails.setItems, so any items set by an earlier call
        // stay on the JobDetails.
        if (Utils.isEmpty(userOptions.getItems()))
            return;
        ArrayList<Item> mItemList = new ArrayList<>(userOptions.getItems());
        // The JobDetails receives every item, including hidden ones; only items with isShow() get
        // a view below.
        jobDetails.setItems(mItemList);
        for (int i = 0; i < mItemList.size(); i++) {
            Item item = mItemList.get(i);
            // Fills the task_details item with the generated description only in multi-category or
            // n-level apps.
            if (item.getLabel().equalsIgnoreCase("task_details") && (Utils.isMultipleCategoryApp() || mUserData.getData().getFormSettings().get(0).getIsNlevel())) {
                item.setData(getJobDescription());
            }
            // These labels, and the fare, payment-mode, amount and category labels further down,
            // are marked with app side "2".
            if (Utils.isEqualToAnyone(item.getLabel(), "promoUsed", "discount", "tipGiven", "tollCharge")) {
                item.setAppSide("2");
            }
            if (Utils.isEqualToAnyone(item.getLabel(), "job_distance", "totalTimeTaken")) {
                mActivity.distanceEnabled = true;
            }
            if (item.getLabel().equalsIgnoreCase("radius_check")) {
                Utils.setRadiusCheckValue(item.getData().toString());
            }
            // Hour limits are parsed with Integer.parseInt, so a non-numeric value throws and
            // stops the loop for the remaining items. Example: a max_time_check of "18" sets
            // maxTime to 18 and sends the same string to the activity.
            if (item.getLabel().equalsIgnoreCase("max_time_check")) {
                mActivity.setMaxTime(item.getData().toString());
                maxTime = Integer.parseInt(item.getData().toString());
            }
            if (item.getLabel().equalsIgnoreCase("min_time_check")) {
                mActivity.setMinTime(item.getData().toString());
                minTime = Integer.parseInt(item.getData().toString());
            }
            // Minute limits are kept as strings here and parsed only when a picked time falls on a
            // boundary hour.
            if (item.getLabel().equalsIgnoreCase("min_minutes_check")) {
                mActivity.setMinMins(item.getData().toString());
                minMins = item.getData().toString();
            }
            if (item.getLabel().equalsIgnoreCase("max_minutes_check")) {
                mActivity.setMaxMins(item.getData().toString());
                maxMins = item.getData().toString();
            }
            if (item.getLabel().equalsIgnoreCase("currency_multiplier")) {
                mActivity.setCurrencyMultiplier(item.getData().toString());
            }
            if (item.getDisplayName().equalsIgnoreCase("totalfare") || item.getDisplayName().equalsIgnoreCase("paymentmode") || item.getLabel().equalsIgnoreCase("Amount_To_Collect") || item.getLabel().equalsIgnoreCase("Selected_category_by_customer")) {
                item.setAppSide("2");
            }
            if (item.getLabel().equalsIgnoreCase("pooling_notes")) {
                mActivity.setPoolingMessage(item.getDataString());
            }
            if (item.isShow()) {
                Context context = mContext;
                View customFieldView = null;
                // The data type string picks the field view class; unknown types produce no view.
                switch (item.getDataType()) {
                    case "Barcode":
                    case "Email":
                    case "Telephone":
                    case "Number":
                    case "URL":
                    case "Text":
                    case "Date":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Today":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                        customFieldView = new CustomFieldTextView(context, this).render(item);
                        break;
                    case "Dropdown":
                    case "Checkbox":
                        customFieldView = new CustomFieldCheckbox(context).render(item);
                        break;
                    case "Image":
                        customFieldView = new CustomFieldImageView(context, this).render(item);
                        break;
                    case "Document":
                        customFieldView = new CustomFieldDocumentView(mActivity, this, 0).render(item);
                        break;
                    case "Table":
                        customFieldView = new CustomFieldTableView(context, this).render(item);
                        break;
                    case "Checklist":
                        customFieldView = new CustomFieldCheckList(mActivity).render(item);
                        break;
                    case "Conditional-Dropdown":
                    case "Conditional-Checkbox":
                        customFieldView = new CustomFieldConditionalView(context, this).render(item);
                        break;
                    default:
                        break;
                }
                // Items named Order Details or Task Details still get a view built, but it is not
                // added to the container.
                if (customFieldView != null && !item.getDisplayName().equalsIgnoreCase("Order Details") && !item.getDisplayName().equalsIgnoreCase("Task Details")) {
                    llTaskCustomFields.addView(customFieldView);
                }
            }
        }
    }

    /**
     * Returns an empty string unless the app is n-level or multi-category with selected services.
     */
    private String getJobDescription() {
        StringBuilder jobDescription = new StringBuilder();
        if (mUserData.getData().getFormSettings().get(0).getIsNlevel()) {
            jobDescription = new StringBuilder(Dependencies.getProductListDescription(false));
        } else if (Utils.isMultipleCategoryApp() && Utils.hasData(seletedServicesArrayList)) {
            int counter = 0;
            while (counter < seletedServicesArrayList.size()) {
                // Each line is quantity, "X", a tab, the category name, two tabs, the currency
                // code and quantity times base fare. There is a newline between lines and none
                // after the last. Example: quantity 2 and base fare 50 give 2X, the name and the
                // product 2 * 50.
                jobDescription.append(seletedServicesArrayList.get(counter).getSelectedQuantity()).append("X\t").append(seletedServicesArrayList.get(counter).getCategoryName()).append("\t\t").append(Utils.getCurrencyCode()).append(seletedServicesArrayList.get(counter).getSelectedQuantity() * seletedServicesArrayList.get(counter).getBaseFare()).append((counter == seletedServicesArrayList.size() - 1) ? "" : "\n");
                counter++;
            }
        }
        return jobDescription.toString();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids registered in the constructor.
        switch (v.getId()) {
            case R.id.etStartDateTime:
                openDateTimePicker(true);
                break;
            case R.id.etEndDataTime:
                openDateTimePicker(false);
                break;
            case R.id.etTaskDetailsAddress:
                // The address screen is opened only when the internet check passes; otherwise a
                // dialog is shown.
                if (!Utils.internetCheck(mContext)) {
                    new AlertDialog.Builder(mActivity).message(mContext.getString(R.string.no_internet_try_again)).build().show();
                } else {
                    gotoFavLocationActivity();
                }
                break;
            case R.id.llCountryCode:
                Utils.hideSoftKeyboard(mContext, etTaskDetailsPhoneNumber);
                // The picker is created once and then reused, so onSelectCountry can always
                // dismiss a non-null picker.
                if (countryPicker == null) {
                    countryPicker = CountryPicker.newInstance(mContext.getString(R.string.select_country));
                    countryPicker.setListener(this);
                }
                countryPicker.show(mActivity.getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
            case R.id.rlTaskDetailsHeader:
                // Opening the header also recalculates capacity visibility, since the number of
                // sections may have changed while it was closed.
                if (llTaskDetailsChild.getVisibility() == View.GONE) {
                    openTaskDetails();
                    setViewOfCapacity();
                } else
                    closeTaskDetails();
                break;
            case R.id.tvTaskDetailsRemove:
                jobItemListener.onTaskRemoved(view, isPickup);
                break;
        }
    }

    /**
     * Calls setTaskItemPosition with this section's view and role first, then starts the location
     * screen for a result with request code 513, with the user data in the extras.
     */
    private void gotoFavLocationActivity() {
        jobItemListener.setTaskItemPosition(view, isPickup);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), mUserData);
        Intent intent = new Intent(mContext, FavLocationActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, 513);
    }

    /**
     * Rebuilds the stored phone from the new dial code and the local number. Example: "+44" and
     * "7000" store "+447000"; an empty code or empty local number stores "".
     */
    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
        tvTaskDetailsCountryCode.setText(dialCode);
        etTaskDetailsPhoneNumber.requestFocus();
        if (Utils.isEmpty(dialCode) || Utils.isEmpty(etTaskDetailsPhoneNumber)) {
            jobDetails.setPhoneNumber("");
        } else {
            jobDetails.setPhoneNumber((dialCode + Utils.get(etTaskDetailsPhoneNumber)));
        }
        countryPicker.dismiss();
    }

    /**
     * Seeds the picker with the stored start or end time. A stored value of 0 starts the picker at
     * the epoch.
     */
    private void openDateTimePicker(final boolean isPickupTime) {
        Utils.hideSoftKeyboard(mContext, etStartTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(isPickupTime ? jobDetails.getPickupTime() : jobDetails.getDeliveryTime());
        Utils.getDateAndTime(mActivity, calendar.getTime(), System.currentTimeMillis(), resultDate -> {
            // Only future times are accepted; a past or current time shows a dialog, and pressing
            // OK reopens the picker.
            if (resultDate.getTime() > System.currentTimeMillis()) {
                Calendar selectedTime = Calendar.getInstance();
                selectedTime.setTime(resultDate);
                // The hour must lie within minTime..maxTime inclusive. At the boundary hours the
                // minutes are checked against minMins or maxMins. For example, with 9/"30" and
                // 18/"00", both 09:15 and 18:05 show the range dialog, and the picker opens
                // again without storing the time. With no such fields the range is 00:00 - 23:59.
                if (selectedTime.get(Calendar.HOUR_OF_DAY) < minTime || selectedTime.get(Calendar.HOUR_OF_DAY) > maxTime) {
                    // The message shows the allowed range in 12-hour form, built from the same
                    // four limits checked here.
                    new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.invalid_time_range) + Utils.getTimeFrom24Format(minTime, minMins) + " - " + Utils.getTimeFrom24Format(maxTime, maxMins)).button(R.string.ok_text).listener((alertDialog, bundleData) -> openDateTimePicker(isPickupTime)).build().show();
                    return;
                } else {
                    if (selectedTime.get(Calendar.HOUR_OF_DAY) == minTime) {
                        // Integer.parseInt throws if minMins or maxMins is not numeric. They
                        // default to "00" and "59".
                        if (selectedTime.get(Calendar.MINUTE) < Integer.parseInt(minMins)) {
                            new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.invalid_time_range) + Utils.getTimeFrom24Format(minTime, minMins) + " - " + Utils.getTimeFrom24Format(maxTime, maxMins)).button(R.string.ok_text).listener((alertDialog, bundleData) -> openDateTimePicker(isPickupTime)).build().show();
                            return;
                        }
                    } else if (selectedTime.get(Calendar.HOUR_OF_DAY) == maxTime) {
                        if (selectedTime.get(Calendar.MINUTE) > Integer.parseInt(maxMins)) {
                            new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.invalid_time_range) + Utils.getTimeFrom24Format(minTime, minMins) + " - " + Utils.getTimeFrom24Format(maxTime, maxMins)).button(R.string.ok_text).listener((alertDialog, bundleData) -> openDateTimePicker(isPickupTime)).build().show();
                            return;
                        }
                    }
                }
                if (isPickupTime) {
                    if (jobDetails.getLayoutType() == 4) {
                        calendar.setTime(resultDate);
                        calendar.add(Calendar.MINUTE, 15);
                        mActivity.getMaxPickupTime();
                    }
                }
                // Reached only when the time is in the future and inside the allowed range.
                setDateTimeText(resultDate, isPickupTime);
            } else {
                new AlertDialog.Builder(mActivity).message(R.string.invalid_selected_date).button(R.string.ok_text).listener((alertDialog, bundle) -> openDateTimePicker(isPickupTime)).build().show();
            }
        });
    }

    /**
     * Setting the start also sets the end: start plus product durations, or plus 60 minutes when
     * there are none. Example: a 10:00 start with no durations stores a delivery time of 11:00.
     * Setting the end stores it without checking it against the start.
     */
    private void setDateTimeText(Date date, boolean isPickupTime) {
        if (isPickupTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            jobDetails.setPickupTime(calendar.getTimeInMillis());
            etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
            // setEndTimeBuffer moves this same calendar forward, so the pickup time has to be
            // stored before this line.
            setEndTimeBuffer(calendar);
            jobDetails.setDeliveryTime(calendar.getTimeInMillis());
            etEndDateTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            jobDetails.setDeliveryTime(calendar.getTimeInMillis());
            etEndDateTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
        }
    }

    /**
     * Called by a child field before it starts work whose result comes back through the activity.
     * Remembering the item's view lets the forwarding methods below find it, and
     * setTaskItemPosition tells the activity which section asked.
     */
    @Override
    public void setCustomFieldPosition(Item item) {
        customFieldPositionView = item.getView();
        jobItemListener.setTaskItemPosition(view, isPickup);
    }

    /**
     * Does nothing unless the remembered view is a table view.
     */
    public void updateTableFields(Item editedItem) {
        CustomFieldTableView customFieldTableView = getCustomTableView();
        if (customFieldTableView != null) {
            customFieldTableView.updateData(editedItem);
        }
    }

    /**
     * These four getters return null when the remembered view is absent or of another class, so
     * each forwarding method silently ignores a result meant for a different field.
     */
    private CustomFieldTableView getCustomTableView() {
        return customFieldPositionView instanceof CustomFieldTableView ? (CustomFieldTableView) customFieldPositionView : null;
    }

    private CustomFieldImageView getCustomFieldImageView() {
        return customFieldPositionView instanceof CustomFieldImageView ? (CustomFieldImageView) customFieldPositionView : null;
    }

    private CustomFieldTextView getCustomFieldBarcode() {
        return customFieldPositionView instanceof CustomFieldTextView ? (CustomFieldTextView) customFieldPositionView : null;
    }

    private CustomFieldDocumentView getCustomFieldDocumentView() {
        return customFieldPositionView instanceof CustomFieldDocumentView ? (CustomFieldDocumentView) customFieldPositionView : null;
    }

    /**
     * Passes the picked document path to the remembered document field, which uploads it.
     */
    public void onDocumentPicked(String path) {
        CustomFieldDocumentView customFieldDocumentView = getCustomFieldDocumentView();
        if (customFieldDocumentView != null) {
            customFieldDocumentView.uploadCustomFieldImage(path);
        }
    }

    @Override
    public void deleteCustomFieldDocument(int itemPosition) {
        CustomFieldDocumentView customFieldDocumentView = getCustomFieldDocumentView();
        if (customFieldDocumentView != null) {
            customFieldDocumentView.deleteImage(itemPosition);
        }
    }

    /**
     * The camera path needs no copy step, unlike the gallery path below.
     */
    public void onCameraImagePicked() {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) {
            customFieldImageView.compressAndSaveImageBitmap();
        }
    }

    public void onGalleryImagePicked(Uri imageUri) {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) {
            try {
                // The gallery file is copied first so the same compress step as the camera path
                // can run on it; a read failure shows a snackbar instead.
                customFieldImageView.imageUtils.copyFileFromUri(imageUri);
                customFieldImageView.compressAndSaveImageBitmap();
            } catch (IOException ex) {
                ex.printStackTrace();
                Utils.snackBar(mActivity, mContext.getString(R.string.could_not_read_image));
            }
        }
    }

    /**
     * Keeps the visible address and the stored address and coordinates in step.
     */
    public void setTaskAddress(String address, double taskLatitude, double taskLongitude) {
        etTaskDetailsAddress.setText(address);
        jobDetails.setAddress(address);
        jobDetails.setLatitude(taskLatitude);
        jobDetails.setLongitude(taskLongitude);
    }

    public void setNameAndPhone(String name, String phone) {
        etTaskDetailsName.setText(name);
        jobDetails.setUsername(name);
        etTaskDetailsPhoneNumber.setText(phone);
        jobDetails.setPhoneNumber(tvTaskDetailsCountryCode.getText().toString() + phone);
    }

    public void onBarcodeScanned(String barcode) {
        CustomFieldTextView customFieldBarcode = getCustomFieldBarcode();
        if (customFieldBarcode != null) {
            customFieldBarcode.addBarcode(barcode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) {
            customFieldImageView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void deleteImage(int imagePosition) {
        CustomFieldImageView customFieldImageView = getCustomFieldImageView();
        if (customFieldImageView != null) {
            customFieldImageView.deleteImage(imagePosition);
        }
    }

    /**
     * Returns this object rather than an Android view.
     */
    @Override
    public Object getView() {
        return this;
    }

    /**
     * Collapses without notifying the activity, unlike openTaskDetails.
     */
    public void closeTaskDetails() {
        llTaskDetailsChild.setVisibility(View.GONE);
    }

    /**
     * Does nothing if already open, so repeated calls from the error setters do not call
     * closeOtherItems again.
     */
    private void openTaskDetails() {
        if (llTaskDetailsChild.getVisibility() == View.GONE) {
            llTaskDetailsChild.setVisibility(View.VISIBLE);
            jobItemListener.closeOtherItems(view, isPickup);
        }
    }

    /**
     * Each error setter expands the section first so the field is visible before scrolling to it.
     * The start-time setter only scrolls and shows a snackbar, with no inline error on the field.
     */
    public void setEmailError(String errorMessage) {
        openTaskDetails();
        Utils.snackBar(mActivity, errorMessage);
        Utils.setErrorAndRequestFoucs(etTaskDetailsEmail, errorMessage);
        Utils.scrollToView(scrollView, etTaskDetailsEmail);
    }

    public void setAddressError(String errorMessage) {
        openTaskDetails();
        Utils.snackBar(mActivity, errorMessage);
        Utils.setErrorAndRequestFoucs(etTaskDetailsAddress, errorMessage);
        Utils.scrollToView(scrollView, etTaskDetailsAddress);
    }

    public void setPhoneError(String errorMessage) {
        openTaskDetails();
        Utils.snackBar(mActivity, errorMessage);
        Utils.setErrorAndRequestFoucs(etTaskDetailsPhoneNumber, errorMessage);
        Utils.scrollToView(scrollView, etTaskDetailsPhoneNumber);
    }

    public void setStartTimeError(String errorMessage) {
        openTaskDetails();
        Utils.snackBar(mActivity, errorMessage);
        Utils.scrollToView(scrollView, etStartTime);
    }

    public void setEndTimeError(String errorMessage) {
        openTaskDetails();
        Utils.snackBar(mActivity, errorMessage);
        Utils.setErrorAndRequestFoucs(etEndDateTime, errorMessage);
        Utils.scrollToView(scrollView, etEndDateTime);
    }

    /**
     * Sends the message to the item's own field view; table and document views, and items with no
     * view, get only the snackbar.
     */
    public void setCustomFieldTextViewError(String errorMsg, Item item) {
        openTaskDetails();
        Utils.snackBar(mActivity, errorMsg);
        if (item.getView() == null) return;
        if (item.getView() instanceof CustomFieldTextView) {
            ((CustomFieldTextView) item.getView()).setError(errorMsg, scrollView);
        } else if (item.getView() instanceof CustomFieldCheckbox) {
            ((CustomFieldCheckbox) item.getView()).setError(errorMsg, scrollView);
        } else if (item.getView() instanceof CustomFieldImageView) {
            ((CustomFieldImageView) item.getView()).setError(errorMsg, scrollView);
        } else if (item.getView() instanceof CustomFieldConditionalView) {
            ((CustomFieldConditionalView) item.getView()).setError(errorMsg, scrollView);
        } else if (item.getView() instanceof CustomFieldCheckList) {
            ((CustomFieldCheckList) item.getView()).setError(errorMsg, scrollView);
        }
    }

    //<--------------------------- All listeners --------------------------------------------------->

    private void setAllTextChangeListeners() {
        // Copies the whole name on every change, so the JobDetails always matches the field.
        etTaskDetailsName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                jobDetails.setUsername(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The phone is stored in afterTextChanged with the current dial code prefixed. Example:
        // code "+44" and text "7000" store "+447000"; clearing the field stores "".
        etTaskDetailsPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                jobDetails.setPhoneNumber(s.toString().isEmpty() ? "" : (Utils.get(tvTaskDetailsCountryCode) + s.toString()));
            }
        });
        // Copies the whole email on every change.
        etTaskDetailsEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                jobDetails.setEmail(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Capacity is stored as the raw string; no number check happens here.
        etTaskDetailsCapacity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                jobDetails.setCapacity(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Checking order-now disables the start field and records the flag on the JobDetails.
     * setDateTime(false) then redraws the start text without adding 15 minutes, so toggling back
     * shows the same stored time.
     */
    private void setOnCheckedListener() {
        cbOrderNow.setOnCheckedChangeListener((compoundButton, b) -> {
            etStartTime.setEnabled(!cbOrderNow.isChecked());
            jobDetails.setDeliverNow(cbOrderNow.isChecked());
            setDateTime(false);
        });
    }
}
