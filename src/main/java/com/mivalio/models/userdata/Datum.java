/*
 * Serializable workflow settings filled by Gson and read only through getters; nothing here
 * changes them after parsing. Most flags are raw ints handed straight to callers, while
 * getIsNlevel turns its int into a boolean by comparing with 1. Primitive fields read 0 when the
 * JSON omits them, and object fields read null. Nested types such as Category and UserOptions must
 * be Serializable too, so that the whole form can pass through Java serialization.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One workflow (form) the user can book: its settings, payment methods and templates. work_flow
 * 0 pickup and delivery, 1 and 2 appointment, 3 pickup only, 4 delivery only.
 */
public class Datum implements Serializable {

    @SerializedName("form_id")
    @Expose
    private int formId;
    @SerializedName("form_name")
    @Expose
    private String formName;
    private String logo;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;
    @SerializedName("currency_id")
    @Expose
    private String currencyId;
    @SerializedName("call_tasks_as")
    @Expose
    private String callTasksAs;
    /**
     * Workflow code; 0 when absent, which is also the pickup-and-delivery code, so a missing key
     * cannot be told apart from that workflow.
     */
    @SerializedName("work_flow")
    @Expose
    private int workFlow;
    private int vertical;
    @SerializedName("is_nlevel")
    @Expose
    private int isNlevel;
    /**
     * Raw int returned as is; callers decide which values mean what.
     */
    @SerializedName("force_pickup_delivery")
    @Expose
    private int forcePickupDelivery;
    @SerializedName("schedule_offset_time")
    @Expose
    private int scheduleOffsetTime;
    @SerializedName("show_waiting_screen")
    @Expose
    private int showWaitingScreen;
    @SerializedName("waiting_screen_time")
    @Expose
    private int waitingScreenTime;
    /**
     * Null when absent; the getter returns the stored list itself.
     */
    @SerializedName("payment_methods")
    @Expose
    private List<PaymentMethod> paymentMethods;
    @SerializedName("is_tip_enabled")
    @Expose
    private int isTipEnabled;
    @SerializedName("tip_type")
    @Expose
    private int tipType;
    /**
     * Default tip values kept as one string; parsing them is left to callers.
     */
    @SerializedName("tip_default_values")
    @Expose
    private String tipDefaultValues;
    @SerializedName("payment_step")
    @Expose
    private int paymentStep;
    @SerializedName("is_show_prefilled_data")
    @Expose
    private int isShowPrefilledData;
    @SerializedName("show_service_providers")
    @Expose
    private int showServiceProviders;
    @SerializedName("multiple_agents")
    @Expose
    private int multipleAgents;
    @SerializedName("is_scheduling_enabled")
    @Expose
    private int isSchedulingEnabled;
    /**
     * Declared as Object because its JSON shape is not fixed here; Gson fills it with a map, list,
     * string, number or boolean depending on the JSON.
     */
    @SerializedName("cancel_config")
    @Expose
    private Object cancelConfig;
    @SerializedName("referral_image")
    @Expose
    private String referralImage;
    /**
     * Options that belong to this form, separate from the same-named fields on the user payload.
     */
    @SerializedName("user_options")
    @Expose
    private UserOptions userOptions;
    @SerializedName("delivery_options")
    @Expose
    private UserOptions deliveryOptions;
    @SerializedName("additional_options")
    @Expose
    private UserOptions additionalOptions;
    @SerializedName("delivery_type_templates")
    @Expose
    private String deliveryTypeTemplates;
    /**
     * Services of a multiple-category form; null when the JSON has none.
     */
    private List<Category> categories;

    public int getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public String getLogo() {
        return logo;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCallTasksAs() {
        return callTasksAs;
    }

    public int getWorkFlow() {
        return workFlow;
    }

    public int getVertical() {
        return vertical;
    }

    public boolean getIsNlevel() {
        // Only 1 gives true; 0, 2 or a missing value give false.
        return isNlevel == 1;
    }

    public int getForcePickupDelivery() {
        return forcePickupDelivery;
    }

    public int getScheduleOffsetTime() {
        return scheduleOffsetTime;
    }

    public int getShowWaitingScreen() {
        return showWaitingScreen;
    }

    public int getWaitingScreenTime() {
        return waitingScreenTime;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public int getIsTipEnabled() {
        return isTipEnabled;
    }

    public int getTip_type() {
        return tipType;
    }

    public String getTipDefaultVlues() {
        return tipDefaultValues;
    }

    public int getPaymentStep() {
        return paymentStep;
    }

    public int getIsShowPrefilledData() {
        return isShowPrefilledData;
    }

    public int getShowServiceProviders() {
        return showServiceProviders;
    }

    public int getMultipleAgents() {
        return multipleAgents;
    }

    public int getIsSchedulingEnabled() {
        return isSchedulingEnabled;
    }

    public Object getCancelConfig() {
        return cancelConfig;
    }

    public String getReferralImage() {
        return referralImage;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public UserOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    public UserOptions getAdditionalOptions() {
        return additionalOptions;
    }

    public String getDeliveryTypeTemplates() {
        return deliveryTypeTemplates;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
