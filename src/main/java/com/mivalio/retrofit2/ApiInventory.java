/*
 * Holds the relative endpoint paths that ApiInterface passes to its Retrofit annotations.
 * Interface fields are implicitly public static final compile-time constants, which is what lets
 * them appear inside annotation values. Whether a path starts with a slash decides how Retrofit
 * joins it to the base URL. With a slash it replaces the base URL's whole path; without one it is
 * appended to that path.
 */
package com.mivalio.retrofit2;

/**
 * Endpoint paths used by the API calls
 */
public interface ApiInventory {

    /**
     * Worked example: if the base URL's path is /x/, api/v1/settings resolves to
     * /x/api/v1/settings, whereas /vendor_login resolves to /vendor_login.
     */
    String GOKADA_CUSTOM_API = "api/v1/settings";
    /**
     * Also serves as a prefix, because ApiInterface appends a {locationId} segment and a query to
     * it. With a trailing slash here, the built path would contain a double slash.
     */
    String GOKADA_MAP_SEARCH = "api/v1/location/search";

    /**
     * All of these map-service paths start with a slash, so each one lands at the root of whatever
     * host the caller's base URL names.
     */
    String JUNGLE_PLACE_ADDRESS = "/search_reverse";
    String JUNGLE_PLACE_GEOCODE = "/geocode";
    String JUNGLE_MAPS_DIRECTION_API = "/directions";
    String JUNGLE_MAPS_DISTANCEMATRIX_API = "/distancematrix";
    String JUNGLE_MAPS_MATRIX_API = "/matrix";
    String JUNGLE_MAPS_TEXT_SEARCH = "/search";
    String GET_COUNTRY_CODE = "/requestCountryCodeGeoIP2";

    //USER LOGIN & REGISTRATION APIs
    String VENDOR_SIGNUP = "/vendor_signup";
    String VENDOR_LOGIN = "/vendor_login";
    String VENDOR_LOGOUT = "/vendor_logout";
    String VERIFY_OTP = "/verify_otp";
    String VENDOR_LOGIN_VIA_ACCESS_TOKEN = "/vendor_login_via_access_token";
    String VENDOR_UPDATE_PROFILE = "/edit_vendor_profile";
    String VENDOR_CHANGE_PASSWORD = "/change_vendor_password";
    String VENDOR_FORGOT_PASSWORD = "/vendor_forgot_password";
    String VENDOR_TASK_HISTORY = "/get_order_history";
    String TRACK_AGENT = "/track_agent";
    String RATE_TASK = "/rate_task";
    String SOS_API_DETAILS = "/send_email_to_admin";
    /**
     * Has no leading slash, unlike the account paths around it, so it resolves under the base
     * URL's path instead of the host root.
     */
    String CUSTOMER_CALL_MASKING = "customer_call_masking";
    String GET_FAV_LOCATIONS = "/get_fav_location";
    String ADD_FAV_LOCATION = "/add_fav_location";
    String DELETE_FAV_LOCATIONS = "/delete_fav_location";
    String EDIT_FAV_LOCATION = "/edit_fav_location";
    String BILL_BREAKDOWN = "/get_bill_breakdown";
    String SOCIAL_LOGIN = "/social_login";
    String USER_EXIST = "/check_email_exists";
    String CHANGE_NUMBER = "/change_phone_number";
    String VERIFY_PHONE = "/verify_phone_number_via_otp";
    String RESEND_OTP = "/resend_otp";
    String FETCH_APP_CONFIGURATION = "/fetch_app_configuration";
    String ADD_CARDS_VIEW = "add_cards_view";
    String FETCH_MERCHANT_CARDS = "/fetch_merchant_cards";

    String FARE_ESTIMATE = "/fare_estimate";
    String CREATE_BOOKING = "/create_booking";
    String TAXI_ETA = "/taxi_eta";
    String ADD_MONEY_TO_WALLET = "/addMoneyToWallet";
    String REFERRAL = "/apply_referral";
    String APPLY_PROMO = "/assign_coupon";
    String CANCEL_BOOKING = "/cancel_booking";
    String ACTIVATE_WALLET = "/activateWalletViaCustomer";
    String FETCH_TRANSACTION = "/fetchTransactions";
    String GET_CUSTOMER_WALLET = "/getCustomerWallet";
    String GET_CUSTOMER_PROMOS = "/get_customer_promos";
    String SEND_PAYMENT_FOR_TASK= "/send_payment_for_task";

    String UPLOAD_REFERENCE_IMAGES = "/upload_reference_images";
    String UPLOAD_REFERENCE_DOCUMENTS = "/upload_docs";
    String DELETE_MERCHANT_CARDS = "/delete_merchant_card";
    String MAKE_PENDING_PAYMENT = "/make_pending_payment";
    String CREATE_TASK_VIA_VENDOR = "/create_task_via_vendor";
    /**
     * From here on, paths with and without a leading slash are mixed. Moving a base URL off the
     * host root therefore changes where only the unslashed ones resolve.
     */
    String GET_GOOGLE_API_DATA = "google_maps/get_data";
    String GET_SERVICE_PROVIDERS = "/get_service_providers";
    String GET_SUPER_CATEGORIES = "get_super_categories";
    String GET_APP_CATALOGUE = "get_app_catalogue";
    String GET_PRODUCTS_FOR_CATEGORY = "get_products_for_category";
    String GET_PAYSTACK_KEYS = "fetch_payment_keys";
    String INITIATE_PAYSTACK_PAYMENT = "initiate_paystack_payment";
    String VERIFY_PAYSTACK_PAYMENT = "verify_paystack_payment";
    String SUBMIT_VENDER_SIGNUP_TEMPLATE = "/submit_vendor_signup_template";
    /**
     * With the leading slash, the customer segment always sits directly at the host root. By
     * contrast, CALCULATE_TOTAL_FARE below uses the same prefix without a slash and sits under the
     * base path.
     */
    String EXPORT_TASK_PDF = "/customer/export_task_pdf";
    String GET_CUSTOM_FIELDS_FOR_TEMPLATE = "get_custom_fields_for_template";
    String VIEW_VENDOR_RECURRING_TASkS="view_vendor_recurring_tasks";
    String ADD_VENDOR_RECURRING_EXCEPTIONS="add_vendor_recurring_exceptions";
    String REMOVE_VENDOR_RECURRING_EXCEPTIONS="remove_vendor_recurring_exceptions";
    String DELETE_VENDOR_RECURRING_RULE="delete_vendor_recurring_rule";
    String CREATE_RECURRING_TASK_VIA_VENDOR = "create_vendor_recurring_task";
    String CALCULATE_TOTAL_FARE = "customer/calculate_totalfare_gsend";
}
