/*
 * Holds one server configuration record that Gson fills from JSON by the @SerializedName keys, and
 * carries that record between Android components as a Parcelable. An instance is built either by
 * the no-argument constructor, with Gson or setters filling the fields, or by the Parcel
 * constructor that CREATOR calls when a parcel is read back. writeToParcel and the Parcel
 * constructor walk the fields in one fixed order, so the two must always change together. Prices,
 * limits, radii and times are kept as strings, counts and thresholds as long, two flags as
 * boolean, and the cancel reasons, order categories, verticals and superapp links as nested
 * objects.
 */
package com.mivalio.models.customgokada;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain mutable holder with no checks: each field has a getter and setter that read or store it
 * as is, so nulls, empty strings and any numeric value pass through unchanged.
 */
public class CustomGokada implements Parcelable {

    /**
     * Filled from the JSON array under driver_cancel_reasons. If the key is absent the field stays
     * null after JSON parsing, but after a round trip through a Parcel it is never null, because
     * the Parcel constructor always assigns a fresh ArrayList before reading into it.
     */
    @SerializedName("driver_cancel_reasons")
    @Expose
    private List<DriverCancelReason> driverCancelReasons;
    /**
     * Follows the same null-versus-empty rule as driverCancelReasons: null when the JSON lacks the
     * key, a non-null list once rebuilt from a Parcel.
     */
    @SerializedName("user_cancel_reasons")
    @Expose
    private List<UserCancelReason> userCancelReasons;
    /**
     * Same handling as the two cancel-reason lists, and it is the last of the three lists written
     * to and read from the Parcel.
     */
    @SerializedName("order_categories")
    @Expose
    private List<OrderCategory> orderCategories;
    /**
     * A long, so the JSON value must be a whole number or a numeric string; when the key is absent
     * the field keeps its default of 0.
     */
    @SerializedName("id")
    @Expose
    private long id;
    /**
     * Typed as long, not boolean, so the JSON must supply a number here; a JSON true or false
     * cannot be read into this field and fails the parse.
     */
    @SerializedName("maintenance_mode")
    @Expose
    private long maintenanceMode;
    /**
     * Kept as text: Gson stores a JSON number given for a String field as its digits, so a value
     * of 5 arrives as "5". Callers must parse it and handle null when the key is missing.
     */
    @SerializedName("package_weight_limit")
    @Expose
    private String packageWeightLimit;
    @SerializedName("package_height_limit")
    @Expose
    private String packageHeightLimit;
    @SerializedName("package_length_limit")
    @Expose
    private String packageLengthLimit;
    /**
     * Prices are kept as strings with no numeric check here, so a caller doing arithmetic must
     * parse them and expect a parse error on text that is not a number.
     */
    @SerializedName("parcel_base_price")
    @Expose
    private String parcelBasePrice;
    @SerializedName("minimum_price")
    @Expose
    private String minimumPrice;
    @SerializedName("parcel_per_min_price")
    @Expose
    private String parcelPerMinPrice;
    @SerializedName("parcel_per_km_price")
    @Expose
    private String parcelPerKmPrice;
    /**
     * A whole number, unlike the string prices around it, so a fractional JSON value such as 12.5
     * cannot be read into it.
     */
    @SerializedName("driver_parcel_commision_pct")
    @Expose
    private long driverParcelCommisionPct;
    @SerializedName("pickup_radius_mi_to_search_drivers")
    @Expose
    private String pickupRadiusMiToSearchDrivers;
    /**
     * Both tracker codes are passed through untouched; this class neither checks nor transforms
     * them.
     */
    @SerializedName("code_for_tracker_block")
    @Expose
    private String codeForTrackerBlock;
    @SerializedName("code_for_tracker_unblock")
    @Expose
    private String codeForTrackerUnblock;
    @SerializedName("max_attempts_for_bike_status")
    @Expose
    private long maxAttemptsForBikeStatus;
    /**
     * Timestamps stay raw strings; no date parsing or time-zone handling happens in this class.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("autocomplete_pickup_radius")
    @Expose
    private String autocompletePickupRadius;
    @SerializedName("autocomplete_dropoff_radius")
    @Expose
    private String autocompleteDropoffRadius;
    @SerializedName("min_auto_withdraw_threshold")
    @Expose
    private String minAutoWithdrawThreshold;
    @SerializedName("remittance_cron_last_executed_at")
    @Expose
    private String remittanceCronLastExecutedAt;
    /**
     * A long threshold; it is 0 both when the server sends 0 and when the key is absent, and the
     * two cases cannot be told apart afterwards.
     */
    @SerializedName("block_driver_balance_threshold")
    @Expose
    private long blockDriverBalanceThreshold;
    @SerializedName("days_off")
    @Expose
    private String daysOff;
    @SerializedName("max_days_off_per_year")
    @Expose
    private long maxDaysOffPerYear;
    @SerializedName("instant_transfer_fee")
    @Expose
    private String instantTransferFee;
    @SerializedName("instant_transfer_threshold")
    @Expose
    private String instantTransferThreshold;
    @SerializedName("max_time_for_days_off")
    @Expose
    private String maxTimeForDaysOff;
    @SerializedName("operations_start_time")
    @Expose
    private String operationsStartTime;
    @SerializedName("operations_end_time")
    @Expose
    private String operationsEndTime;
    @SerializedName("auto_assignment_attempts")
    @Expose
    private long autoAssignmentAttempts;
    @SerializedName("hub_customer_pickup_type")
    @Expose
    private String hubCustomerPickupType;
    @SerializedName("hub_customer_dropoff_type")
    @Expose
    private String hubCustomerDropoffType;
    @SerializedName("hub_customer_pickup_charge_for_pickup_type")
    @Expose
    private String hubCustomerPickupChargeForPickupType;
    @SerializedName("hub_customer_dropoff_charge_for_pickup_type")
    @Expose
    private String hubCustomerDropoffChargeForPickupType;
    @SerializedName("hub_owner_service_charge")
    @Expose
    private String hubOwnerServiceCharge;
    @SerializedName("hub_gokada_service_charge")
    @Expose
    private String hubGokadaServiceCharge;
    @SerializedName("pilot_hub_pickup_fee")
    @Expose
    private String pilotHubPickupFee;
    @SerializedName("pilot_hub_dropoff_fee")
    @Expose
    private String pilotHubDropoffFee;
    @SerializedName("max_retries_for_cancelled_orders")
    @Expose
    private long maxRetriesForCancelledOrders;
    @SerializedName("commission_base_price")
    @Expose
    private String commissionBasePrice;
    @SerializedName("commission_percent")
    @Expose
    private String commissionPercent;
    @SerializedName("commission_start_date")
    @Expose
    private String commissionStartDate;
    @SerializedName("central_blocking_system")
    @Expose
    private long centralBlockingSystem;
    @SerializedName("commission_block_threshold")
    @Expose
    private long commissionBlockThreshold;
    @SerializedName("yellow_card_expire_after")
    @Expose
    private long yellowCardExpireAfter;
    @SerializedName("default_fine_deadline")
    @Expose
    private long defaultFineDeadline;
    @SerializedName("default_coh_deadline")
    @Expose
    private long defaultCohDeadline;
    @SerializedName("commission_additional_days")
    @Expose
    private long commissionAdditionalDays;
    @SerializedName("queue_last_run_at")
    @Expose
    private String queueLastRunAt;
    /**
     * Untyped, so Gson stores whatever JSON kind arrives: a String, a Double for any number, a
     * Map, a List, a Boolean or null. writeToParcel later hands it to writeValue, so it must stay
     * one of the types Parcel can write.
     */
    @SerializedName("queue_pid")
    @Expose
    private Object queuePid;
    /**
     * Defaults to false when the key is absent, the same value as an explicit false.
     */
    @SerializedName("enable_gsend")
    @Expose
    private boolean enableGsend;
    @SerializedName("enable_gchop")
    @Expose
    private boolean enableGchop;
    /**
     * A nested object written with writeValue and read back with its own class loader, so
     * Verticals itself has to be a type Parcel can write, such as a Parcelable.
     */
    @SerializedName("verticals")
    @Expose
    private Verticals verticals;
    @SerializedName("superapp_links")
    @Expose
    private SuperappLinks superappLinks;

    /**
     * Gson uses this constructor to create the instance before setting fields by reflection; it
     * leaves every reference null, every long 0 and both flags false.
     */
    public CustomGokada() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Moving one read shifts every
     * later one: swapping the first two reads would put maintenanceMode into id, and a later
     * String read landing on a Long cast would throw ClassCastException.
     */
    protected CustomGokada(Parcel in) {
        // writeValue boxed each primitive long, so readValue returns a non-null Long that unboxes
        // safely. The class loaders of Long, String, Boolean and Object are the boot loader, which
        // is enough for these built-in types.
        id = (Long) in.readValue(Long.class.getClassLoader());
        maintenanceMode = (Long) in.readValue(Long.class.getClassLoader());
        packageWeightLimit = (String) in.readValue(String.class.getClassLoader());
        packageHeightLimit = (String) in.readValue(String.class.getClassLoader());
        packageLengthLimit = (String) in.readValue(String.class.getClassLoader());
        parcelBasePrice = (String) in.readValue(String.class.getClassLoader());
        minimumPrice = (String) in.readValue(String.class.getClassLoader());
        parcelPerMinPrice = (String) in.readValue(String.class.getClassLoader());
        parcelPerKmPrice = (String) in.readValue(String.class.getClassLoader());
        driverParcelCommisionPct = (Long) in.readValue(Long.class.getClassLoader());
        pickupRadiusMiToSearchDrivers = (String) in.readValue(String.class.getClassLoader());
        codeForTrackerBlock = (String) in.readValue(String.class.getClassLoader());
        codeForTrackerUnblock = (String) in.readValue(String.class.getClassLoader());
        maxAttemptsForBikeStatus = (Long) in.readValue(Long.class.getClassLoader());
        createdAt = (String) in.readValue(String.class.getClassLoader());
        updatedAt = (String) in.readValue(String.class.getClassLoader());
        autocompletePickupRadius = (String) in.readValue(String.class.getClassLoader());
        autocompleteDropoffRadius = (String) in.readValue(String.class.getClassLoader());
        minAutoWithdrawThreshold = (String) in.readValue(String.class.getClassLoader());
        remittanceCronLastExecutedAt = (String) in.readValue(String.class.getClassLoader());
        blockDriverBalanceThreshold = (Long) in.readValue(Long.class.getClassLoader());
        daysOff = (String) in.readValue(String.class.getClassLoader());
        maxDaysOffPerYear = (Long) in.readValue(Long.class.getClassLoader());
        instantTransferFee = (String) in.readValue(String.class.getClassLoader());
        instantTransferThreshold = (String) in.readValue(String.class.getClassLoader());
        maxTimeForDaysOff = (String) in.readValue(String.class.getClassLoader());
        operationsStartTime = (String) in.readValue(String.class.getClassLoader());
        operationsEndTime = (String) in.readValue(String.class.getClassLoader());
        autoAssignmentAttempts = (Long) in.readValue(Long.class.getClassLoader());
        hubCustomerPickupType = (String) in.readValue(String.class.getClassLoader());
        hubCustomerDropoffType = (String) in.readValue(String.class.getClassLoader());
        hubCustomerPickupChargeForPickupType = (String) in.readValue(String.class.getClassLoader());
        hubCustomerDropoffChargeForPickupType = (String) in.readValue(String.class.getClassLoader());
        hubOwnerServiceCharge = (String) in.readValue(String.class.getClassLoader());
        hubGokadaServiceCharge = (String) in.readValue(String.class.getClassLoader());
        pilotHubPickupFee = (String) in.readValue(String.class.getClassLoader());
        pilotHubDropoffFee = (String) in.readValue(String.class.getClassLoader());
        maxRetriesForCancelledOrders = (Long) in.readValue(Long.class.getClassLoader());
        commissionBasePrice = (String) in.readValue(String.class.getClassLoader());
        commissionPercent = (String) in.readValue(String.class.getClassLoader());
        commissionStartDate = (String) in.readValue(String.class.getClassLoader());
        centralBlockingSystem = (Long) in.readValue(Long.class.getClassLoader());
        commissionBlockThreshold = (Long) in.readValue(Long.class.getClassLoader());
        yellowCardExpireAfter = (Long) in.readValue(Long.class.getClassLoader());
        defaultFineDeadline = (Long) in.readValue(Long.class.getClassLoader());
        defaultCohDeadline = (Long) in.readValue(Long.class.getClassLoader());
        commissionAdditionalDays = (Long) in.readValue(Long.class.getClassLoader());
        queueLastRunAt = (String) in.readValue(String.class.getClassLoader());
        // Returned with no cast, so it comes back as whatever runtime type was written for
        // queuePid.
        queuePid = in.readValue(Object.class.getClassLoader());
        // Both flags were written as boxed Booleans and unbox here in the same order, first
        // enableGsend and then enableGchop.
        enableGsend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableGchop = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Read before the three lists because writeToParcel writes it before them, even though the
        // lists are declared first among the fields.
        verticals = (Verticals) in.readValue(Verticals.class.getClassLoader());
        // readList fills the given list, so it must exist first
        driverCancelReasons = new ArrayList<DriverCancelReason>();
        // The element class loader is passed so Parcel can rebuild elements from the app's own
        // classes, which the boot loader cannot see.
        in.readList(driverCancelReasons, DriverCancelReason.class.getClassLoader());
        userCancelReasons = new ArrayList<UserCancelReason>();
        in.readList(userCancelReasons, UserCancelReason.class.getClassLoader());
        orderCategories = new ArrayList<OrderCategory>();
        in.readList(orderCategories, OrderCategory.class.getClassLoader());
        // Read last because it is written last; anything added to writeToParcel after it must be
        // read after this line.
        superappLinks = (SuperappLinks) in.readValue(SuperappLinks.class.getClassLoader());
    }

    /**
     * The getters and setters below only read or replace one field each; none copies, checks or
     * converts a value.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMaintenanceMode() {
        return maintenanceMode;
    }

    public void setMaintenanceMode(long maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    public String getPackageWeightLimit() {
        return packageWeightLimit;
    }

    public void setPackageWeightLimit(String packageWeightLimit) {
        this.packageWeightLimit = packageWeightLimit;
    }

    public String getPackageHeightLimit() {
        return packageHeightLimit;
    }

    public void setPackageHeightLimit(String packageHeightLimit) {
        this.packageHeightLimit = packageHeightLimit;
    }

    public String getPackageLengthLimit() {
        return packageLengthLimit;
    }

    public void setPackageLengthLimit(String packageLengthLimit) {
        this.packageLengthLimit = packageLengthLimit;
    }

    /**
     * Returns the raw price text or null; parsing, rounding and currency are left to the caller.
     */
    public String getParcelBasePrice() {
        return parcelBasePrice;
    }

    public void setParcelBasePrice(String parcelBasePrice) {
        this.parcelBasePrice = parcelBasePrice;
    }

    public String getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(String minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public String getParcelPerMinPrice() {
        return parcelPerMinPrice;
    }

    public void setParcelPerMinPrice(String parcelPerMinPrice) {
        this.parcelPerMinPrice = parcelPerMinPrice;
    }

    public String getParcelPerKmPrice() {
        return parcelPerKmPrice;
    }

    public void setParcelPerKmPrice(String parcelPerKmPrice) {
        this.parcelPerKmPrice = parcelPerKmPrice;
    }

    public long getDriverParcelCommisionPct() {
        return driverParcelCommisionPct;
    }

    public void setDriverParcelCommisionPct(long driverParcelCommisionPct) {
        this.driverParcelCommisionPct = driverParcelCommisionPct;
    }

    public String getPickupRadiusMiToSearchDrivers() {
        return pickupRadiusMiToSearchDrivers;
    }

    public void setPickupRadiusMiToSearchDrivers(String pickupRadiusMiToSearchDrivers) {
        this.pickupRadiusMiToSearchDrivers = pickupRadiusMiToSearchDrivers;
    }

    public String getCodeForTrackerBlock() {
        return codeForTrackerBlock;
    }

    public void setCodeForTrackerBlock(String codeForTrackerBlock) {
        this.codeForTrackerBlock = codeForTrackerBlock;
    }

    public String getCodeForTrackerUnblock() {
        return codeForTrackerUnblock;
    }

    public void setCodeForTrackerUnblock(String codeForTrackerUnblock) {
        this.codeForTrackerUnblock = codeForTrackerUnblock;
    }

    public long getMaxAttemptsForBikeStatus() {
        return maxAttemptsForBikeStatus;
    }

    public void setMaxAttemptsForBikeStatus(long maxAttemptsForBikeStatus) {
        this.maxAttemptsForBikeStatus = maxAttemptsForBikeStatus;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAutocompletePickupRadius() {
        return autocompletePickupRadius;
    }

    public void setAutocompletePickupRadius(String autocompletePickupRadius) {
        this.autocompletePickupRadius = autocompletePickupRadius;
    }

    public String getAutocompleteDropoffRadius() {
        return autocompleteDropoffRadius;
    }

    public void setAutocompleteDropoffRadius(String autocompleteDropoffRadius) {
        this.autocompleteDropoffRadius = autocompleteDropoffRadius;
    }

    public String getMinAutoWithdrawThreshold() {
        return minAutoWithdrawThreshold;
    }

    public void setMinAutoWithdrawThreshold(String minAutoWithdrawThreshold) {
        this.minAutoWithdrawThreshold = minAutoWithdrawThreshold;
    }

    public String getRemittanceCronLastExecutedAt() {
        return remittanceCronLastExecutedAt;
    }

    public void setRemittanceCronLastExecutedAt(String remittanceCronLastExecutedAt) {
        this.remittanceCronLastExecutedAt = remittanceCronLastExecutedAt;
    }

    public long getBlockDriverBalanceThreshold() {
        return blockDriverBalanceThreshold;
    }

    public void setBlockDriverBalanceThreshold(long blockDriverBalanceThreshold) {
        this.blockDriverBalanceThreshold = blockDriverBalanceThreshold;
    }

    public String getDaysOff() {
        return daysOff;
    }

    public void setDaysOff(String daysOff) {
        this.daysOff = daysOff;
    }

    public long getMaxDaysOffPerYear() {
        return maxDaysOffPerYear;
    }

    public void setMaxDaysOffPerYear(long maxDaysOffPerYear) {
        this.maxDaysOffPerYear = maxDaysOffPerYear;
    }

    public String getInstantTransferFee() {
        return instantTransferFee;
    }

    public void setInstantTransferFee(String instantTransferFee) {
        this.instantTransferFee = instantTransferFee;
    }

    public String getInstantTransferThreshold() {
        return instantTransferThreshold;
    }

    public void setInstantTransferThreshold(String instantTransferThreshold) {
        this.instantTransferThreshold = instantTransferThreshold;
    }

    public String getMaxTimeForDaysOff() {
        return maxTimeForDaysOff;
    }

    public void setMaxTimeForDaysOff(String maxTimeForDaysOff) {
        this.maxTimeForDaysOff = maxTimeForDaysOff;
    }

    public String getOperationsStartTime() {
        return operationsStartTime;
    }

    public void setOperationsStartTime(String operationsStartTime) {
        this.operationsStartTime = operationsStartTime;
    }

    public String getOperationsEndTime() {
        return operationsEndTime;
    }

    public void setOperationsEndTime(String operationsEndTime) {
        this.operationsEndTime = operationsEndTime;
    }

    public long getAutoAssignmentAttempts() {
        return autoAssignmentAttempts;
    }

    public void setAutoAssignmentAttempts(long autoAssignmentAttempts) {
        this.autoAssignmentAttempts = autoAssignmentAttempts;
    }

    public String getHubCustomerPickupType() {
        return hubCustomerPickupType;
    }

    public void setHubCustomerPickupType(String hubCustomerPickupType) {
        this.hubCustomerPickupType = hubCustomerPickupType;
    }

    public String getHubCustomerDropoffType() {
        return hubCustomerDropoffType;
    }

    public void setHubCustomerDropoffType(String hubCustomerDropoffType) {
        this.hubCustomerDropoffType = hubCustomerDropoffType;
    }

    public String getHubCustomerPickupChargeForPickupType() {
        return hubCustomerPickupChargeForPickupType;
    }

    public void setHubCustomerPickupChargeForPickupType(String hubCustomerPickupChargeForPickupType) {
        this.hubCustomerPickupChargeForPickupType = hubCustomerPickupChargeForPickupType;
    }

    public String getHubCustomerDropoffChargeForPickupType() {
        return hubCustomerDropoffChargeForPickupType;
    }

    public void setHubCustomerDropoffChargeForPickupType(String hubCustomerDropoffChargeForPickupType) {
        this.hubCustomerDropoffChargeForPickupType = hubCustomerDropoffChargeForPickupType;
    }

    public String getHubOwnerServiceCharge() {
        return hubOwnerServiceCharge;
    }

    public void setHubOwnerServiceCharge(String hubOwnerServiceCharge) {
        this.hubOwnerServiceCharge = hubOwnerServiceCharge;
    }

    public String getHubGokadaServiceCharge() {
        return hubGokadaServiceCharge;
    }

    public void setHubGokadaServiceCharge(String hubGokadaServiceCharge) {
        this.hubGokadaServiceCharge = hubGokadaServiceCharge;
    }

    public String getPilotHubPickupFee() {
        return pilotHubPickupFee;
    }

    public void setPilotHubPickupFee(String pilotHubPickupFee) {
        this.pilotHubPickupFee = pilotHubPickupFee;
    }

    public String getPilotHubDropoffFee() {
        return pilotHubDropoffFee;
    }

    public void setPilotHubDropoffFee(String pilotHubDropoffFee) {
        this.pilotHubDropoffFee = pilotHubDropoffFee;
    }

    public long getMaxRetriesForCancelledOrders() {
        return maxRetriesForCancelledOrders;
    }

    public void setMaxRetriesForCancelledOrders(long maxRetriesForCancelledOrders) {
        this.maxRetriesForCancelledOrders = maxRetriesForCancelledOrders;
    }

    public String getCommissionBasePrice() {
        return commissionBasePrice;
    }

    public void setCommissionBasePrice(String commissionBasePrice) {
        this.commissionBasePrice = commissionBasePrice;
    }

    public String getCommissionPercent() {
        return commissionPercent;
    }

    public void setCommissionPercent(String commissionPercent) {
        this.commissionPercent = commissionPercent;
    }

    public String getCommissionStartDate() {
        return commissionStartDate;
    }

    public void setCommissionStartDate(String commissionStartDate) {
        this.commissionStartDate = commissionStartDate;
    }

    public long getCentralBlockingSystem() {
        return centralBlockingSystem;
    }

    public void setCentralBlockingSystem(long centralBlockingSystem) {
        this.centralBlockingSystem = centralBlockingSystem;
    }

    public long getCommissionBlockThreshold() {
        return commissionBlockThreshold;
    }

    public void setCommissionBlockThreshold(long commissionBlockThreshold) {
        this.commissionBlockThreshold = commissionBlockThreshold;
    }

    public long getYellowCardExpireAfter() {
        return yellowCardExpireAfter;
    }

    public void setYellowCardExpireAfter(long yellowCardExpireAfter) {
        this.yellowCardExpireAfter = yellowCardExpireAfter;
    }

    public long getDefaultFineDeadline() {
        return defaultFineDeadline;
    }

    public void setDefaultFineDeadline(long defaultFineDeadline) {
        this.defaultFineDeadline = defaultFineDeadline;
    }

    public long getDefaultCohDeadline() {
        return defaultCohDeadline;
    }

    public void setDefaultCohDeadline(long defaultCohDeadline) {
        this.defaultCohDeadline = defaultCohDeadline;
    }

    public long getCommissionAdditionalDays() {
        return commissionAdditionalDays;
    }

    public void setCommissionAdditionalDays(long commissionAdditionalDays) {
        this.commissionAdditionalDays = commissionAdditionalDays;
    }

    public String getQueueLastRunAt() {
        return queueLastRunAt;
    }

    public void setQueueLastRunAt(String queueLastRunAt) {
        this.queueLastRunAt = queueLastRunAt;
    }

    /**
     * Callers must check the runtime type before use, since it depends on how the JSON sent
     * queue_pid.
     */
    public Object getQueuePid() {
        return queuePid;
    }

    public void setQueuePid(Object queuePid) {
        this.queuePid = queuePid;
    }

    /**
     * False when the JSON omits the key as well as when it sends false.
     */
    public boolean isEnableGsend() {
        return enableGsend;
    }

    public void setEnableGsend(boolean enableGsend) {
        this.enableGsend = enableGsend;
    }

    public boolean isEnableGchop() {
        return enableGchop;
    }

    public void setEnableGchop(boolean enableGchop) {
        this.enableGchop = enableGchop;
    }

    public Verticals getVerticals() {
        return verticals;
    }

    public void setVerticals(Verticals verticals) {
        this.verticals = verticals;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object and in
     * any later parcel written from it.
     */
    public List<DriverCancelReason> getDriverCancelReasons() {
        return driverCancelReasons;
    }

    /**
     * Stores the given reference as is; a null is accepted, and once it passes through a Parcel
     * the rebuilt object holds an empty list instead.
     */
    public void setDriverCancelReasons(List<DriverCancelReason> driverCancelReasons) {
        this.driverCancelReasons = driverCancelReasons;
    }

    public List<UserCancelReason> getUserCancelReasons() {
        return userCancelReasons;
    }

    public void setUserCancelReasons(List<UserCancelReason> userCancelReasons) {
        this.userCancelReasons = userCancelReasons;
    }

    public List<OrderCategory> getOrderCategories() {
        return orderCategories;
    }

    public void setOrderCategories(List<OrderCategory> orderCategories) {
        this.orderCategories = orderCategories;
    }

    public SuperappLinks getSuperappLinks() {
        return superappLinks;
    }

    public void setSuperappLinks(SuperappLinks superappLinks) {
        this.superappLinks = superappLinks;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them. flags is not used; each
     * value goes through writeValue or writeList, which prefix their own type tag so readValue
     * knows what to rebuild.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and the other long fields are autoboxed to Long here, which is why the reading side
        // casts to Long and unboxes.
        dest.writeValue(id);
        dest.writeValue(maintenanceMode);
        dest.writeValue(packageWeightLimit);
        dest.writeValue(packageHeightLimit);
        dest.writeValue(packageLengthLimit);
        dest.writeValue(parcelBasePrice);
        dest.writeValue(minimumPrice);
        dest.writeValue(parcelPerMinPrice);
        dest.writeValue(parcelPerKmPrice);
        dest.writeValue(driverParcelCommisionPct);
        dest.writeValue(pickupRadiusMiToSearchDrivers);
        dest.writeValue(codeForTrackerBlock);
        dest.writeValue(codeForTrackerUnblock);
        dest.writeValue(maxAttemptsForBikeStatus);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeValue(autocompletePickupRadius);
        dest.writeValue(autocompleteDropoffRadius);
        dest.writeValue(minAutoWithdrawThreshold);
        dest.writeValue(remittanceCronLastExecutedAt);
        dest.writeValue(blockDriverBalanceThreshold);
        dest.writeValue(daysOff);
        dest.writeValue(maxDaysOffPerYear);
        dest.writeValue(instantTransferFee);
        dest.writeValue(instantTransferThreshold);
        dest.writeValue(maxTimeForDaysOff);
        dest.writeValue(operationsStartTime);
        dest.writeValue(operationsEndTime);
        dest.writeValue(autoAssignmentAttempts);
        dest.writeValue(hubCustomerPickupType);
        dest.writeValue(hubCustomerDropoffType);
        dest.writeValue(hubCustomerPickupChargeForPickupType);
        dest.writeValue(hubCustomerDropoffChargeForPickupType);
        dest.writeValue(hubOwnerServiceCharge);
        dest.writeValue(hubGokadaServiceCharge);
        dest.writeValue(pilotHubPickupFee);
        dest.writeValue(pilotHubDropoffFee);
        dest.writeValue(maxRetriesForCancelledOrders);
        dest.writeValue(commissionBasePrice);
        dest.writeValue(commissionPercent);
        dest.writeValue(commissionStartDate);
        dest.writeValue(centralBlockingSystem);
        dest.writeValue(commissionBlockThreshold);
        dest.writeValue(yellowCardExpireAfter);
        dest.writeValue(defaultFineDeadline);
        dest.writeValue(defaultCohDeadline);
        dest.writeValue(commissionAdditionalDays);
        dest.writeValue(queueLastRunAt);
        // writeValue throws for a type Parcel cannot write, so whatever queuePid holds must be one
        // of Parcel's supported kinds.
        dest.writeValue(queuePid);
        dest.writeValue(enableGsend);
        dest.writeValue(enableGchop);
        // Written before the three lists, matching the read order in the Parcel constructor.
        dest.writeValue(verticals);
        // writeList records the size and then writes each element with writeValue, so every
        // element must be writable by Parcel; a null list is written as a marker that reads back
        // as no elements.
        dest.writeList(driverCancelReasons);
        dest.writeList(userCancelReasons);
        dest.writeList(orderCategories);
        // Last value written; the Parcel constructor reads it last.
        dest.writeValue(superappLinks);
    }

    /**
     * Android finds this creator by the exact public static field name CREATOR when reading a
     * CustomGokada from a Parcel, so the name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<CustomGokada> CREATOR = new Parcelable.Creator<CustomGokada>() {
        @Override
        public CustomGokada createFromParcel(Parcel in) {
            // Hands the parcel to the protected constructor, which reads every field in write
            // order.
            return new CustomGokada(in);
        }

        @Override
        public CustomGokada[] newArray(int size) {
            // Gives a typed array of the requested size with every slot null, for the framework to
            // fill when it unparcels arrays.
            return new CustomGokada[size];
        }
    };
}
