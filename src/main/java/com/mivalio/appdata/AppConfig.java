/*
 * Static accessors over one private SharedPreferences file named "app_config"; the class holds no
 * state of its own. Setters write through apply(), which updates memory at once and writes to disk
 * in the background. Getters return false, 0 or null for keys never stored. The full configuration
 * and the cancel config are stored as Gson JSON, and credits are stored as a string and parsed on
 * read.
 */
package com.mivalio.appdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mivalio.models.appConfiguration.Datum;

/**
 * The saved app configuration (fetch_app_configuration) and the settings of the chosen workflow.
 */
public final class AppConfig {

    /**
     * These strings are the stored keys; changing one makes values saved under the old key
     * unreachable.
     */
    private static final String PREFERENCES = "app_config";
    private static final String CONFIG = "config";
    private static final String IS_NLEVEL_APP = "is_nlevel_app";
    private static final String VERTICAL = "vertical";
    private static final String IS_BOOK_SCHEDULE_AVAILABLE = "is_book_schedule_available";
    private static final String CANCEL_CONFIG = "cancel_config";
    private static final String IS_TIP_REQUIRED = "is_tip_required";
    private static final String TIP_TYPE = "tip_type";
    private static final String TIP_LOCATION = "tip_location";
    private static final String TIP_VALUES = "tip_values";
    private static final String SHOW_PREFILLED_DATA = "show_prefilled_data";
    private static final String SHOW_SERVICE_PROVIDERS = "show_service_providers";
    private static final String IS_MULTIPLE_AGENTS = "is_multiple_agents";
    private static final String RECURRING_TASK = "recurring_task";
    private static final String MULTIPLE_TASK_ALLOWED = "multiple_task_allowed";
    private static final String DELIVERY_TYPE_TEMPLATES = "delivery_type_templates";
    private static final String REFERRAL_IMAGE = "referral_image";
    private static final String CUSTOMER_WALLET = "customer_wallet";
    private static final String CREDITS = "credits";
    private static final String IS_MULTIPLE_WORKFLOW = "is_multiple_workflow";

    private AppConfig() {
    }

    /**
     * Android returns the same instance for a given name within the process, so looking it up on
     * every call is cheap.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each put opens and applies its own edit, so several setters mean several separate writes.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void saveConfig(Context context, Datum config) {
        // Gson.toJson(null) yields "null", which getConfig reads back as null.
        putString(context, CONFIG, new Gson().toJson(config));
    }

    /** Null until a configuration has been saved. */
    public static Datum getConfig(Context context) {
        String json = preferences(context).getString(CONFIG, null);
        // Gson throws JsonSyntaxException if the stored text is not valid JSON.
        return json == null ? null : new Gson().fromJson(json, Datum.class);
    }

    public static boolean getIsNLevelApp(Context context) {
        return preferences(context).getBoolean(IS_NLEVEL_APP, false);
    }

    public static void setIsNLevelApp(Context context, boolean isNLevelApp) {
        putBoolean(context, IS_NLEVEL_APP, isNLevelApp);
    }

    public static int getVertical(Context context) {
        return preferences(context).getInt(VERTICAL, 0);
    }

    public static void setVertical(Context context, int vertical) {
        putInt(context, VERTICAL, vertical);
    }

    public static boolean isBookScheduleAvailable(Context context) {
        return preferences(context).getBoolean(IS_BOOK_SCHEDULE_AVAILABLE, false);
    }

    public static void setIsBookScheduleAvailable(Context context, boolean isAvailable) {
        putBoolean(context, IS_BOOK_SCHEDULE_AVAILABLE, isAvailable);
    }

    public static void setCancelConfig(Context context, Object cancelConfig) {
        // Any object is accepted and stored as its Gson JSON text.
        putString(context, CANCEL_CONFIG, new Gson().toJson(cancelConfig));
    }

    public static boolean isTipRequired(Context context) {
        return preferences(context).getBoolean(IS_TIP_REQUIRED, false);
    }

    public static void setIsTipRequired(Context context, boolean isTipRequired) {
        putBoolean(context, IS_TIP_REQUIRED, isTipRequired);
    }

    /** 0 a fixed amount, 1 a percentage. */
    public static int getTipType(Context context) {
        return preferences(context).getInt(TIP_TYPE, 0);
    }

    public static void setTipType(Context context, int tipType) {
        putInt(context, TIP_TYPE, tipType);
    }

    /** True when the tip is given on the payment screen, false when on the rating screen. */
    public static boolean isTipLocation(Context context) {
        return preferences(context).getBoolean(TIP_LOCATION, false);
    }

    public static void setTipLocation(Context context, boolean isTipLocation) {
        putBoolean(context, TIP_LOCATION, isTipLocation);
    }

    /** Comma-separated default tips, or null. */
    public static String getTipValues(Context context) {
        return preferences(context).getString(TIP_VALUES, null);
    }

    public static void setTipValues(Context context, String tipValues) {
        putString(context, TIP_VALUES, tipValues);
    }

    public static int getShowPreFilledData(Context context) {
        // Stored as an int, with 0 when never set.
        return preferences(context).getInt(SHOW_PREFILLED_DATA, 0);
    }

    public static void setShowPreFilledData(Context context, int showPreFilledData) {
        putInt(context, SHOW_PREFILLED_DATA, showPreFilledData);
    }

    public static boolean isShowServiceProviders(Context context) {
        return preferences(context).getBoolean(SHOW_SERVICE_PROVIDERS, false);
    }

    public static void setShowServiceProviders(Context context, boolean showServiceProviders) {
        putBoolean(context, SHOW_SERVICE_PROVIDERS, showServiceProviders);
    }

    public static int getIsMultipleAgents(Context context) {
        // Stored as an int flag rather than a boolean, with 0 when never set.
        return preferences(context).getInt(IS_MULTIPLE_AGENTS, 0);
    }

    public static void setIsMultipleAgents(Context context, int isMultipleAgents) {
        putInt(context, IS_MULTIPLE_AGENTS, isMultipleAgents);
    }

    public static boolean isRecurringTask(Context context) {
        return preferences(context).getBoolean(RECURRING_TASK, false);
    }

    public static void setRecurringTask(Context context, boolean isRecurring) {
        putBoolean(context, RECURRING_TASK, isRecurring);
    }

    public static boolean isMultipleTaskAllowed(Context context) {
        return preferences(context).getBoolean(MULTIPLE_TASK_ALLOWED, false);
    }

    public static void setMultipleTaskAllowed(Context context, boolean isAllowed) {
        putBoolean(context, MULTIPLE_TASK_ALLOWED, isAllowed);
    }

    /** Comma-separated template names, or null. */
    public static String getDeliveryTypeTemplates(Context context) {
        return preferences(context).getString(DELIVERY_TYPE_TEMPLATES, null);
    }

    public static void setDeliveryTypeTemplates(Context context, String templates) {
        putString(context, DELIVERY_TYPE_TEMPLATES, templates);
    }

    public static void saveReferralImage(Context context, String referralImage) {
        putString(context, REFERRAL_IMAGE, referralImage);
    }

    /** 1 when the customer wallet is offered. */
    public static int getCustomerWallet(Context context) {
        return preferences(context).getInt(CUSTOMER_WALLET, 0);
    }

    public static void saveCustomerWallet(Context context, int customerWallet) {
        putInt(context, CUSTOMER_WALLET, customerWallet);
    }

    public static double getCredits(Context context) {
        // The default "0" parses to 0.0. A stored "12.5" parses back to 12.5, and a non-numeric
        // string would throw NumberFormatException.
        return Double.parseDouble(preferences(context).getString(CREDITS, "0"));
    }

    public static void setCredits(Context context, Double credits) {
        // In the conditional, the int 0 and the Double unbox to double, so null is stored as "0.0"
        // and 12.5 as "12.5".
        putString(context, CREDITS, String.valueOf(credits == null ? 0 : credits));
    }

    public static boolean isMultipleWorkflow(Context context) {
        // false until setIsMultipleWorkflow has been called.
        return preferences(context).getBoolean(IS_MULTIPLE_WORKFLOW, false);
    }

    public static void setIsMultipleWorkflow(Context context, boolean isMultipleWorkflow) {
        putBoolean(context, IS_MULTIPLE_WORKFLOW, isMultipleWorkflow);
    }
}
