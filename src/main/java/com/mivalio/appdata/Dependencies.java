/*
 * Holds the app's session and device state behind static getters and setters. Tokens, flags, the
 * device type and the user and job objects go, the objects as JSON, into one private preferences
 * file. The super-category data goes to Paper, while the cart, the last chosen place, the chat
 * bundle and the N-level workflow data stay in static fields and last only as long as the process.
 * Several readers are derived: the access token depends on the guest flag, the option getters
 * parse the saved user data, and the cart text and subtotal are computed from the cart list.
 * clearSession empties the session parts of all three stores but keeps the device token, device
 * type, capacity layout and first-time flag.
 */
package com.mivalio.appdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mivalio.BuildConfig;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.jungleworks.MapConfig;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.paperdb.Paper;

/**
 * Saved session and device data. Values are kept in preferences (objects as Gson JSON); the
 * super-category data goes to Paper because its callers have no attached context; the cart and
 * the catalogue state live in memory.
 */
public final class Dependencies {

    public static FirebaseAnalytics mFirebaseAnalytics;

    private static final String PREFERENCES = "dependencies";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String DEMO_ACCESS_TOKEN = "demo_access_token";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String DEVICE_TYPE = "device_type";
    private static final String USER_DATA = "user_data";
    private static final String VENDOR_ID = "vendor_id";
    private static final String GUEST_LOGIN = "guest_login";
    private static final String FIRST_TIME = "first_time";
    private static final String HIPPO_INITIALIZE = "hippo_initialize";
    private static final String CAPACITY_LAYOUT = "capacity_layout";
    private static final String JOB_DETAILS = "job_details";
    private static final String SIGNUP_TEMPLATES = "signup_templates";
    private static final String SUPER_CATEGORY_DATA = "super_category_data";

    /** Repeat modes of RepeatTaskModel, in the order of the cycle names sent to the server. */
    private static final String[] CYCLES = {"daily", "weekly", "monthly"};

    private static Bundle hippoBundle;
    /**
     * Starts empty; the setter stores the given list itself rather than a copy.
     */
    private static ArrayList<Datum> selectedProductsArrayList = new ArrayList<>();
    private static String lastSelectedProductAddress;
    private static Location lastSelectedProductLocation;
    private static NLevelWorkFlowData nLevelData;
    private static String nLevelHeader;

    private Dependencies() {
    }

    /**
     * Uses the given context as it is, unlike Config, which goes through the application context.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when the key was never written; otherwise Gson builds a new object from the stored JSON
     * on each call.
     */
    private static <T> T readJson(Context context, String key, Class<T> type) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    /** A guest session uses the demo token; a signed-in user the access token. */
    public static String getAccessToken(Context context) {
        // The key depends on the guest flag, so after setGuestLogin(true) the demo token is
        // returned even if an access token is saved. A missing token comes back as an empty string
        // rather than null.
        return preferences(context).getString(isGuestLogin(context) ? DEMO_ACCESS_TOKEN : ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        putString(context, ACCESS_TOKEN, accessToken);
    }

    public static void saveDemoAccessToken(Context context, String demoAccessToken) {
        putString(context, DEMO_ACCESS_TOKEN, demoAccessToken);
    }

    public static String getDeviceToken(Context context) {
        return preferences(context).getString(DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        putString(context, DEVICE_TOKEN, deviceToken);
    }

    public static int getDeviceType(Context context) {
        // Falls back to the build's Android device type until the developer dialog stores another.
        return preferences(context).getInt(DEVICE_TYPE, BuildConfig.ANDROID_DEVICE_TYPE);
    }

    public static void setDeviceType(Context context, int deviceType) {
        preferences(context).edit().putInt(DEVICE_TYPE, deviceType).apply();
    }

    public static int getAppVersionCode(Context context) {
        // Taken from the build, so it is the installed version; logout sends it and the
        // soft-update check compares against it.
        return BuildConfig.VERSION_CODE;
    }

    public static String getAppVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Offset of the device's time zone from UTC in minutes, e.g. 60 for UTC+1. */
    public static int getTimeZoneInMinutes() {
        // getOffset includes daylight saving at this moment, and the integer division drops
        // leftover seconds; e.g. UTC+5:30 gives 19800000 / 60000 = 330.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static boolean isGuestLogin(Context context) {
        return preferences(context).getBoolean(GUEST_LOGIN, false);
    }

    public static void setGuestLogin(Context context, boolean isGuestLogin) {
        preferences(context).edit().putBoolean(GUEST_LOGIN, isGuestLogin).apply();
    }

    public static boolean isFirstTime(Context context) {
        // True until setFirstTime(false) is stored; clearSession does not reset it.
        return preferences(context).getBoolean(FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean isFirstTime) {
        preferences(context).edit().putBoolean(FIRST_TIME, isFirstTime).apply();
    }

    /** Extras of the intent that started the app, kept for the chat push handling. */
    public static Bundle getHippoBundle() {
        return hippoBundle;
    }

    public static void setHippoBundle(Bundle bundle) {
        hippoBundle = bundle;
    }

    public static boolean isHippoInitialize(Context context) {
        // Removed by clearSession, so it reads false again after the user signs out.
        return preferences(context).getBoolean(HIPPO_INITIALIZE, false);
    }

    public static void setHippoInitialize(Context context, boolean isInitialized) {
        preferences(context).edit().putBoolean(HIPPO_INITIALIZE, isInitialized).apply();
    }

    public static String getVendorID(Context context) {
        // Null, not an empty string, when nothing has been saved.
        return preferences(context).getString(VENDOR_ID, null);
    }

    public static void saveVendorID(Context context, String vendorId) {
        putString(context, VENDOR_ID, vendorId);
    }

    public static UserData getUserData(Context context) {
        // Parsed anew on each call, so each option getter below parses the whole saved JSON once.
        return readJson(context, USER_DATA, UserData.class);
    }

    public static void saveUserData(Context context, UserData userData) {
        putString(context, USER_DATA, new Gson().toJson(userData));
    }

    public static UserOptions getUserOptions(Context context) {
        UserData userData = getUserData(context);
        // Null when no user is saved or the saved user has no data section.
        return userData == null || userData.getData() == null ? null : userData.getData().getUserOptions();
    }

    public static UserOptions getDeliveryOptions(Context context) {
        UserData userData = getUserData(context);
        return userData == null || userData.getData() == null ? null : userData.getData().getDeliveryOptions();
    }

    public static UserOptions getAdditionalOptions(Context context) {
        UserData userData = getUserData(context);
        return userData == null || userData.getData() == null ? null : userData.getData().getAdditionalOptions();
    }

    public static void saveSignupTemplates(ArrayList<Item> signupTemplates, Context context) {
        putString(context, SIGNUP_TEMPLATES, new Gson().toJson(signupTemplates));
    }

    /**
     * Kept in Paper: MyApplication calls these with its own static instance, which has no attached
     * context to read preferences from.
     */
    public static SuperCategories getSuperCategoryData(Context context) {
        // Read from Paper's default book; null when nothing was written or after clearSession. The
        // JSON is written from a SuperCategoriesData but read as SuperCategories, and Gson fills
        // only the fields whose names match.
        String json = Paper.book().read(SUPER_CATEGORY_DATA, null);
        return json == null ? null : new Gson().fromJson(json, SuperCategories.class);
    }

    public static void setSuperCategoryData(Context context, SuperCategoriesData superCategoriesData) {
        Paper.book().write(SUPER_CATEGORY_DATA, new Gson().toJson(superCategoriesData));
    }

    /** The map providers' keys, part of the saved app configuration. */
    public static MapConfig getMapConfig(Context context) {
        // Written with its full name because this file already imports the catalogue's Datum.
        com.mivalio.models.appConfiguration.Datum config = AppConfig.getConfig(context);
        return config == null ? null : config.getMapConfig();
    }

    /** Usage channel sent with map requests: the app's device type. */
    public static String getChannel(Context context) {
        return String.valueOf(getDeviceType(context));
    }

    /** The offer of ordering now goes with forms that allow booking a schedule. */
    public static boolean isOrderNow(Context context) {
        return AppConfig.isBookScheduleAvailable(context);
    }

    public static int getCapacityLayout(Context context) {
        // 0 until a layout type has been set.
        return preferences(context).getInt(CAPACITY_LAYOUT, 0);
    }

    public static void setCapacityLayout(Context context, int layoutType) {
        preferences(context).edit().putInt(CAPACITY_LAYOUT, layoutType).apply();
    }

    public static JobDetails getJobDetails(Context context) {
        return readJson(context, JOB_DETAILS, JobDetails.class);
    }

    public static void setJobDetails(Context context, JobDetails jobDetails) {
        putString(context, JOB_DETAILS, new Gson().toJson(jobDetails));
    }

    /** The cart of catalogue products; never null, setting null empties it. */
    public static ArrayList<Datum> getSelectedProductsArrayList() {
        // Returns the list itself, so any change a caller makes changes the cart.
        return selectedProductsArrayList;
    }

    public static void setSelectedProductsArrayList(ArrayList<Datum> selectedProducts) {
        // Null becomes a new empty list, which keeps the never-null rule the description and
        // subtotal loops rely on.
        selectedProductsArrayList = selectedProducts == null ? new ArrayList<>() : selectedProducts;
    }

    public static String getLastSelectedProductAddress() {
        return lastSelectedProductAddress;
    }

    public static Location getLastSelectedProductLocation() {
        return lastSelectedProductLocation;
    }

    /** Where the product last put in the cart is to be picked up or served. */
    public static void setLastSelectedProduct(String address, Location location) {
        lastSelectedProductAddress = address;
        lastSelectedProductLocation = location;
    }

    /**
     * One line per product in the cart, "2X\tName", followed by "\t\t" plus the currency and
     * quantity × price when withPrice is set. Lines are joined by newlines.
     */
    public static String getProductListDescription(boolean withPrice) {
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < selectedProductsArrayList.size(); i++) {
            Datum product = selectedProductsArrayList.get(i);
            // For example, quantity 2 of Tea at price 1.5 gives "2X", a tab and Tea, then two
            // tabs, the currency code and the product 3 in its number type's text form.
            description.append(product.getSelectedQuantity()).append("X\t").append(product.getName());
            if (withPrice)
                description.append("\t\t").append(Utils.getCurrencyCode()).append(product.getSelectedQuantity() * product.getPrice());
            // The newline goes only between lines, so there is no trailing newline, and an empty
            // cart gives an empty string.
            if (i < selectedProductsArrayList.size() - 1)
                description.append("\n");
        }
        return description.toString();
    }

    public static double getProductListSubtotal() {
        // Adds quantity times price for each product; 0 for an empty cart.
        double subtotal = 0;
        for (Datum product : selectedProductsArrayList)
            subtotal += product.getSelectedQuantity() * product.getPrice();
        return subtotal;
    }

    public static NLevelWorkFlowData getNLevelData() {
        return nLevelData;
    }

    public static void setNLevelData(NLevelWorkFlowData data) {
        nLevelData = data;
    }

    public static String getNLevelHeader() {
        return nLevelHeader;
    }

    public static void setNLevelHeader(String header) {
        nLevelHeader = header;
    }

    public static boolean isShowCaseApp() {
        // Compares the flavour stored through AppManager's developer dialog with the showcase
        // name.
        return AppManager.SHOWCASE_FLAVOR.equals(AppManager.getInstance().getAppFlavor());
    }

    /** The "cycle" of a recurring task for RepeatTaskModel's mode: 0 daily, 1 weekly, 2 monthly. */
    public static String getCycleValue(Context context, int repeatTaskMode) {
        // Uses the mode as an index into CYCLES, e.g. 1 gives "weekly".
        return CYCLES[repeatTaskMode];
    }

    /**
     * Date and time of the last of the model's occurrences counted from startDate, as
     * "yyyy-MM-dd HH:mm:ss". Weekly schedules count the chosen week days (Calendar.DAY_OF_WEEK
     * values); with none chosen, the start's week day.
     */
    public static String getEndDateForOccurance(Context context, Date startDate, RepeatTaskModel repeatTaskModel) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // The first occurrence falls on startDate, so remaining counts the ones after it; counts
        // of 0 or less are treated as 1, and e.g. 5 occurrences leave 4 steps.
        int remaining = Math.max(repeatTaskModel.getEndsAfterOccurances(), 1) - 1;
        switch (repeatTaskModel.getRepeatTaskMode()) {
            case 0:
                // Daily: one day per remaining occurrence, so a start on the 10th with 5
                // occurrences ends on the 14th.
                calendar.add(Calendar.DAY_OF_MONTH, remaining);
                break;
            case 1:
                if (repeatTaskModel.getRepeatTaskWeekDays() == null || repeatTaskModel.getRepeatTaskWeekDays().isEmpty()) {
                    // With no days chosen, each week adds one occurrence on the start's week day.
                    calendar.add(Calendar.WEEK_OF_YEAR, remaining);
                } else {
                    // A start on a day that was not chosen is no occurrence, so one more matching
                    // day has to be found.
                    if (!repeatTaskModel.getRepeatTaskWeekDays().contains(calendar.get(Calendar.DAY_OF_WEEK)))
                        remaining++;
                    // Steps a day at a time and counts each chosen week day; e.g. a Monday start
                    // with Monday and Wednesday chosen and 3 occurrences ends on the following
                    // Monday.
                    while (remaining > 0) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        if (repeatTaskModel.getRepeatTaskWeekDays().contains(calendar.get(Calendar.DAY_OF_WEEK)))
                            remaining--;
                    }
                }
                break;
            case 2:
                // Monthly: Calendar clamps the day of month, so 31 January plus one month gives
                // the last day of February.
                calendar.add(Calendar.MONTH, remaining);
                break;
        }
        // Any other mode leaves the start date unchanged; the time of day is always carried over
        // from startDate.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
    }

    /** Forgets the signed-in (or guest) session; device data and the first-time flag stay. */
    public static void clearSession(Context context) {
        // All removals go into one edit; apply writes them to disk in the background, but reads
        // made right afterwards already see them.
        preferences(context).edit()
                .remove(ACCESS_TOKEN)
                .remove(DEMO_ACCESS_TOKEN)
                .remove(GUEST_LOGIN)
                .remove(USER_DATA)
                .remove(VENDOR_ID)
                .remove(JOB_DETAILS)
                .remove(SIGNUP_TEMPLATES)
                .remove(HIPPO_INITIALIZE)
                .apply();
        Paper.book().delete(SUPER_CATEGORY_DATA);
        // Resets the cart and the last chosen place; the chat bundle is left as it is.
        setSelectedProductsArrayList(null);
        setLastSelectedProduct(null, null);
        // The workflow data and its header go with the session.
        nLevelData = null;
        nLevelHeader = null;
    }
}
