/*
 * Serializable task model filled by Gson, holding job, customer and agent details, custom fields,
 * the history of events and the path the agent drove. Status helpers compare jobStatus with the
 * Constants.TaskStatus values: isCompleted groups the end states, and isCallBtnEnabled combines it
 * with isJobUnassigned. Because the class is Serializable, every type it holds, including Fields,
 * TaskHistory, FleetMovement and Item, must be Serializable for the task to pass through Java
 * serialization.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.appdata.Constants;
import com.mivalio.models.userdata.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One task (job) of an order as get_order_history returns it.
 */
public class TaskData implements Serializable {

    @SerializedName("job_id")
    @Expose
    private int jobId;
    @SerializedName("job_hash")
    @Expose
    private String jobHash;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("form_id")
    @Expose
    private int formId;
    /**
     * Status code that the helpers below compare with Constants.TaskStatus; it reads 0 when the
     * JSON omits it.
     */
    @SerializedName("job_status")
    @Expose
    private int jobStatus;
    @SerializedName("job_type")
    @Expose
    private int jobType;
    @SerializedName("job_vertical")
    @Expose
    private int jobVertical;
    @SerializedName("job_address")
    @Expose
    private String jobAddress;
    @SerializedName("job_pickup_datetime")
    @Expose
    private String jobPickupDatetime;
    @SerializedName("job_delivery_datetime")
    @Expose
    private String jobDeliveryDatetime;
    @SerializedName("customer_username")
    @Expose
    private String customerUsername;
    @SerializedName("customer_email")
    @Expose
    private String customerEmail;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    /**
     * Primitive int, so a missing OTP reads as 0.
     */
    @SerializedName("customer_task_otp")
    @Expose
    private int customerTaskOtp;
    @SerializedName("fleet_id")
    @Expose
    private String fleetId;
    @SerializedName("fleet_name")
    @Expose
    private String fleetName;
    @SerializedName("fleet_phone")
    @Expose
    private String fleetPhone;
    @SerializedName("fleet_image")
    @Expose
    private String fleetImage;
    @SerializedName("fleet_notes")
    @Expose
    private String fleetNotes;
    @SerializedName("tracking_link")
    @Expose
    private String trackingLink;
    private Fields fields;
    @SerializedName("task_history")
    @Expose
    private List<TaskHistory> taskHistory;
    /**
     * Path points in the order the JSON lists them; null when absent.
     */
    @SerializedName("fleet_movement")
    @Expose
    private List<FleetMovement> fleetMovement;

    public int getJobId() {
        return jobId;
    }

    public String getJobHash() {
        return jobHash;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getFormId() {
        return formId;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getJobType() {
        return jobType;
    }

    public int getJobVertical() {
        return jobVertical;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public int getCustomerTaskOtp() {
        return customerTaskOtp;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getFleetPhone() {
        return fleetPhone;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    public String getFleetNotes() {
        return fleetNotes;
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * Creates and stores an empty list when the JSON had none, so callers can iterate without a
     * null check and their additions are kept on this object.
     */
    public List<TaskHistory> getTaskHistory() {
        if (taskHistory == null)
            taskHistory = new ArrayList<>();
        return taskHistory;
    }

    /**
     * Unlike getTaskHistory, this can return null.
     */
    public List<FleetMovement> getFleetMovement() {
        return fleetMovement;
    }

    /**
     * Correct only while the server's status codes match the values in Constants.TaskStatus.
     */
    public boolean isJobUnassigned() {
        return jobStatus == Constants.TaskStatus.UNASSIGNED.value;
    }

    public boolean isTaskSuccessful() {
        return jobStatus == Constants.TaskStatus.SUCCESSFUL.value;
    }

    public boolean isTaskCanceled() {
        return jobStatus == Constants.TaskStatus.CANCELED.value;
    }

    /**
     * True once the task has ended, whatever the outcome.
     */
    public boolean isCompleted() {
        // Five end states count: successful, canceled, failed, declined and deleted; any other
        // status, unassigned included, gives false.
        return isTaskSuccessful() || isTaskCanceled()
                || jobStatus == Constants.TaskStatus.FAILED.value
                || jobStatus == Constants.TaskStatus.DECLINED.value
                || jobStatus == Constants.TaskStatus.DELETED.value;
    }

    /**
     * The agent can be called and tracked while an agent holds the task and it has not ended.
     */
    public boolean isCallBtnEnabled() {
        // Example: an unassigned status gives false even though isCompleted is false, and a
        // successful one gives false; any status that is neither unassigned nor one of the five
        // end states gives true.
        return !isJobUnassigned() && !isCompleted();
    }

    /**
     * Wraps the task's custom field values as form Items read from custom_field; it must stay
     * Serializable for the task to serialize.
     */
    public static class Fields implements Serializable {

        @SerializedName("custom_field")
        @Expose
        private ArrayList<Item> customField;

        public ArrayList<Item> getCustomField() {
            return customField;
        }
    }
}
