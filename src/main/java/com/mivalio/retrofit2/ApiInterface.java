/*
 * Declares the Retrofit service contract for the app's backend, map and payment requests. A
 * Retrofit instance builds the implementation from these annotations, and each method returns a
 * Call that does nothing until the caller runs execute or enqueue. Almost every path comes from an
 * ApiInventory constant, and Retrofit resolves it against the base URL of the Retrofit instance
 * the caller used. Most methods send a form-encoded field map and decode into the shared BaseModel
 * wrapper. A few map and settings calls decode into their own types: CustomGokada, DistanceMatrix
 * and DirectionMatrix.
 */
package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;
import com.mivalio.models.customgokada.CustomGokada;
import com.mivalio.models.googledirections.DirectionMatrix;
import com.mivalio.models.jungleworks.DistanceMatrix;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    /**
     * Takes no arguments and decodes the response straight into CustomGokada, not BaseModel. The
     * path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * replacing that path.
     */
    @GET(ApiInventory.GOKADA_CUSTOM_API)
    Call<CustomGokada> fetchGokadaCustomData();

    /**
     * Sends the map as the request body through whichever converter the Retrofit instance was
     * built with. Both headers are supplied per call, and Retrofit omits a header whose value is
     * null, so a null apiKey sends the search without an Authorization header instead of failing
     * locally.
     */
    @POST(ApiInventory.GOKADA_MAP_SEARCH)
    Call<BaseModel> searchLocationGokada(@Header("Authorization") String apiKey,
                                         @Header("Content-Type") String contentType,
                                         @Body Map<String, Object> params);

    /**
     * Retrofit URL-encodes the id into the {locationId} segment and keeps the fixed query already
     * in the path. For id abc this gives api/v1/location/search/abc?context=tookan relative to the
     * base URL. A null locationId makes Retrofit throw IllegalArgumentException when the request
     * is built.
     */
    @GET(ApiInventory.GOKADA_MAP_SEARCH + "/{locationId}?context=tookan")
    Call<BaseModel> getAddressFromGokadaLocation(@Header("Authorization") String apiKey,
                                                 @Header("Content-Type") String contentType,
                                                 @Path("locationId") String locationId);


    /**
     * Each map entry becomes a query parameter built from the value's toString. A null key or
     * value in the map makes Retrofit throw IllegalArgumentException before anything is sent.
     */
    @GET(ApiInventory.JUNGLE_PLACE_GEOCODE)
    Call<BaseModel> getAddressFromPlaceID(@QueryMap Map<String, Object> params);

    /**
     * Follows the same query-map rule as geocoding. The leading slash in the path makes Retrofit
     * replace the base URL's path rather than append to it.
     */
    @GET(ApiInventory.JUNGLE_PLACE_ADDRESS)
    Call<BaseModel> getAddressFromLatLng(@QueryMap Map<String, Object> params);

    @GET(ApiInventory.GET_COUNTRY_CODE)
    Call<BaseModel> getCountryCode();

    /**
     * Uses a literal path instead of ApiInventory.GET_PAYSTACK_KEYS, even though the text is the
     * same. Editing that constant therefore does not change this request.
     */
    @GET("fetch_payment_keys")
    Call<BaseModel> fetchPaystackKeys(@QueryMap Map<String, String> params);

    /**
     * FormUrlEncoded sends the map as an application/x-www-form-urlencoded body, one field per
     * entry. Every key and value must be non-null, or Retrofit throws IllegalArgumentException
     * before any network traffic. All the later FieldMap methods follow the same rule.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_SIGNUP)
    Call<BaseModel> signup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_OTP)
    Call<BaseModel> verifyOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGIN)
    Call<BaseModel> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGOUT)
    Call<BaseModel> logout(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_LOGIN_VIA_ACCESS_TOKEN)
    Call<BaseModel> loginViaAccessToken(@FieldMap Map<String, String> map);

    /**
     * Shares the order-history endpoint with getJobDetails below. The request shape is identical,
     * so the server can tell a list request from a single-task request only by the fields the
     * caller puts in the map.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_TASK_HISTORY)
    Call<BaseModel> getAllTasks(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_TASK_HISTORY)
    Call<BaseModel> getJobDetails(@FieldMap Map<String, String> map);

    /**
     * Multipart request in which each map key names a part, and its RequestBody supplies that
     * part's content type and bytes. The parameter is declared as HashMap rather than Map, so
     * callers must pass a HashMap.
     */
    @Multipart
    @POST(ApiInventory.VENDOR_UPDATE_PROFILE)
    Call<BaseModel> updateProfile(@PartMap HashMap<String, RequestBody> map);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_CHANGE_PASSWORD)
    Call<BaseModel> changePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VENDOR_FORGOT_PASSWORD)
    Call<BaseModel> forgotPassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.RATE_TASK)
    Call<BaseModel> rateTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.TRACK_AGENT)
    Call<BaseModel> getTrackingId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SOS_API_DETAILS)
    Call<BaseModel> sosEmergencyCall(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CUSTOMER_CALL_MASKING)
    Call<BaseModel> setCustomerMasking(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_FAV_LOCATIONS)
    Call<BaseModel> getFavLocations(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.ADD_FAV_LOCATION)
    Call<BaseModel> addFavLocation(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_FAV_LOCATIONS)
    Call<BaseModel> deleteFavLocation(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.EDIT_FAV_LOCATION)
    Call<BaseModel> editFavLocation(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.BILL_BREAKDOWN)
    Call<BaseModel> getBillBreakDown(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SOCIAL_LOGIN)
    Call<BaseModel> socialLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.USER_EXIST)
    Call<BaseModel> userExist(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CHANGE_NUMBER)
    Call<BaseModel> changePhoneNumber(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_PHONE)
    Call<BaseModel> verifyPhoneNumberViaOTP(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.RESEND_OTP)
    Call<BaseModel> resendOTP(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_APP_CONFIGURATION)
    Call<BaseModel> fetchAppConfig(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_MERCHANT_CARDS)
    Call<BaseModel> fetchMerchantCards(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.FARE_ESTIMATE)
    Call<BaseModel> fareEstimate(@FieldMap Map<String, String> params);

    /**
     * Posts to the taxi ETA endpoint despite the method name. The category data comes back inside
     * the generic BaseModel, which callers have to unpack themselves.
     */
    @FormUrlEncoded
    @POST(ApiInventory.TAXI_ETA)
    Call<BaseModel> getTaxiCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.ADD_MONEY_TO_WALLET)
    Call<BaseModel> addMoneyToWallet(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.APPLY_PROMO)
    Call<BaseModel> applyPromo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CANCEL_BOOKING)
    Call<BaseModel> cancelBooking(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CREATE_BOOKING)
    Call<BaseModel> createBookingTaxi(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.REFERRAL)
    Call<BaseModel> refferal(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.ACTIVATE_WALLET)
    Call<BaseModel> activateWallet(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.FETCH_TRANSACTION)
    Call<BaseModel> getWalletTransactions(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_CUSTOMER_WALLET)
    Call<BaseModel> getCustomerWallet(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_CUSTOMER_PROMOS)
    Call<BaseModel> getPromo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SEND_PAYMENT_FOR_TASK)
    Call<BaseModel> sendPaymentForTask(@FieldMap Map<String, String> params);

    //upload images & documents
    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_IMAGES)
    Call<BaseModel> getImageUrl(@PartMap HashMap<String, RequestBody> map);

    /**
     * Uses the same one-part-per-key layout as getImageUrl above. File parts and plain text parts
     * can therefore travel in the same map, each with its own RequestBody media type.
     */
    @Multipart
    @POST(ApiInventory.UPLOAD_REFERENCE_DOCUMENTS)
    Call<BaseModel> getDocumentUrl(@PartMap HashMap<String, RequestBody> map);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_MERCHANT_CARDS)
    Call<BaseModel> deleteMerchantCards(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.MAKE_PENDING_PAYMENT)
    Call<BaseModel> makePendingPayment(@FieldMap Map<String, String> map);

    @GET(ApiInventory.JUNGLE_MAPS_DIRECTION_API)
    Call<BaseModel> getJungleMapsDirectionApi(@QueryMap Map<String, Object> params);

    @GET(ApiInventory.JUNGLE_MAPS_DISTANCEMATRIX_API)
    Call<BaseModel> getJungleMapsDistanceMatrixApi(@QueryMap Map<String, Object> params);

    /**
     * Of the three map-service query calls here, only the matrix call decodes into the typed
     * DistanceMatrix. The directions and distancematrix calls return BaseModel and need unpacking
     * by the caller.
     */
    @GET(ApiInventory.JUNGLE_MAPS_MATRIX_API)
    Call<DistanceMatrix> getJungleMapsMatrixApi(@QueryMap Map<String, Object> params);

    @GET(ApiInventory.JUNGLE_MAPS_TEXT_SEARCH)
    Call<BaseModel> getAddressFromTextSearch(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(ApiInventory.CREATE_TASK_VIA_VENDOR)
    Call<BaseModel> createTaskViaVendor(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_SUPER_CATEGORIES)
    Call<BaseModel> getSuperCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_APP_CATALOGUE)
    Call<BaseModel> getAppCatalogue(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_PRODUCTS_FOR_CATEGORY)
    Call<BaseModel> getProductCatalogue(@FieldMap Map<String, String> params);

    /**
     * The constant behind this path is google_maps/get_data, which has no leading slash. It
     * therefore nests under the base URL's path, unlike most form endpoints above it.
     */
    @FormUrlEncoded
    @POST(ApiInventory.GET_GOOGLE_API_DATA)
    Call<BaseModel> getGoogleApiData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.GET_SERVICE_PROVIDERS)
    Call<BaseModel> getServiceProviders(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiInventory.INITIATE_PAYSTACK_PAYMENT)
    Call<BaseModel> initiatePayment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.VERIFY_PAYSTACK_PAYMENT)
    Call<BaseModel> verifyPayment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.SUBMIT_VENDER_SIGNUP_TEMPLATE)
    Call<BaseModel> submitVenderSignupTemplate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.GET_CUSTOM_FIELDS_FOR_TEMPLATE)
    Call<BaseModel> getCustomFieldsForTemplate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.EXPORT_TASK_PDF)
    Call<BaseModel> exportTaskPdf(@FieldMap Map<String, String> map);

    /**
     * The recurring-task calls that follow all use paths without a leading slash, so each resolves
     * under the base URL's path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.VIEW_VENDOR_RECURRING_TASkS)
    Call<BaseModel> viewVendorRecurringTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.ADD_VENDOR_RECURRING_EXCEPTIONS)
    Call<BaseModel> addVendorRecurringExceptions(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.REMOVE_VENDOR_RECURRING_EXCEPTIONS)
    Call<BaseModel> removeVendorRecurringExceptions(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_VENDOR_RECURRING_RULE)
    Call<BaseModel> deleteVendorRecurringTask(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(ApiInventory.CREATE_RECURRING_TASK_VIA_VENDOR)
    Call<BaseModel> createRecurringTaskViaVendor(@FieldMap Map<String, String> params);

    /**
     * Uses a literal, relative path that ends with a question mark. Retrofit appends the query-map
     * entries as parameters after it, and the response decodes into DirectionMatrix rather than
     * BaseModel. The Retrofit instance used for this call must have a base URL that actually
     * serves this path.
     */
    @GET("maps/api/directions/json?")
    Call<DirectionMatrix> fetchGoogleDistanceAndTime(@QueryMap Map<String, Object> params);

    /**
     * Posts to a two-segment path, customer/calculate_totalfare_gsend, that has no leading slash.
     * The customer segment is therefore placed after the base URL's path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.CALCULATE_TOTAL_FARE)
    Call<BaseModel> calculatePricing(@FieldMap Map<String, String> params);
}
