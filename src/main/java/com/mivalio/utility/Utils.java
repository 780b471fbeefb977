/*
 * Static helpers used across the screens: null-tolerant text and list checks, formatting and phone
 * parsing, view and keyboard actions, snackbars and input dialogs, launches of outside apps,
 * logging, and the signed-in user's settings. Three static fields hold process-wide state: the
 * time of the last accepted tap, a copy of the user data kept by saveUserInfo, and a radius value.
 * The currency getters read that copy, so they give "" until saveUserInfo has run in the process.
 * The input dialog hands its value back by casting the calling activity to one of the known
 * screens. Logging goes through this package's debug-only Log wrapper.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivalio.BuildConfig;
import com.mivalio.R;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.RateCommentActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.sydedex.HippoConfig;

import java.io.File;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Helpers shared by the screens: text and list checks, snackbars, keyboard, formatting, payment
 * values and the signed-in user's saved data.
 */
public final class Utils {

    private static final String TAG = "Utils";
    /**
     * Milliseconds; preventMultipleClicks rejects a tap that comes sooner than this after the last
     * accepted one.
     */
    private static final long MIN_CLICK_INTERVAL = 700;
    /**
     * The snackbar type for errors; every other type value gets the success colour.
     */
    private static final int SNACKBAR_ERROR = 0;

    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by all screens; 0 means no tap has
     * been accepted yet.
     */
    private static long lastClickTime;
    /**
     * Deep copy made in saveUserInfo and read by the currency getters; null until saveUserInfo
     * runs.
     */
    private static UserData savedUserData;
    /**
     * Set by setRadiusCheckValue; text that is not a number leaves 0.
     */
    private static double radiusCheckValue;

    private Utils() {
    }

    // ---- text and lists

    public static boolean isEmpty(CharSequence text) {
        // Whitespace-only text counts as empty, so "  " gives true; a String argument picks this
        // overload over isEmpty(Object).
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isEmpty(TextView textView) {
        return textView == null || isEmpty(textView.getText());
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Both null and a collection with no elements count as empty.
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object object) {
        // Only a null check: an empty string held in an Object-typed reference comes here and
        // gives false.
        return object == null;
    }

    public static boolean hasData(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean hasData(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The field's text, trimmed.
     */
    public static String get(TextView textView) {
        // Unlike isEmpty(TextView) there is no null check, so the view must not be null; " 42 "
        // gives "42".
        return textView.getText().toString().trim();
    }

    public static String assign(String text) {
        // Null becomes "", and any other text comes back as is, untrimmed.
        return text == null ? "" : text;
    }

    /**
     * The text, or the fallback when the text is null or blank.
     */
    public static String assign(String text, String fallback) {
        // A blank text such as "  " also gives the fallback; a non-blank text comes back
        // untrimmed.
        return isEmpty(text) ? fallback : text;
    }

    public static boolean isEqualToAnyone(String text, String... values) {
        for (String value : values) {
            // Case is ignored, so "cash" matches "CASH"; a null text matches nothing, because
            // equalsIgnoreCase(null) is false.
            if (value.equalsIgnoreCase(text)) return true;
        }
        return false;
    }

    public static int count(String text, String part) {
        // An empty part returns 0 here; otherwise the search below would restart at the same index
        // forever.
        if (isEmpty(text) || part.isEmpty()) return 0;
        int count = 0;
        // Each search resumes after the end of the last match, so matches don't overlap: "aaaa"
        // with "aa" gives 2, not 3.
        for (int index = text.indexOf(part); index >= 0; index = text.indexOf(part, index + part.length())) {
            count++;
        }
        return count;
    }

    public static String getStringFromArray(String[] array, int position) {
        // A null array, an index out of range or a null element all give "".
        return array != null && position >= 0 && position < array.length && array[position] != null ? array[position] : "";
    }

    /**
     * Splits at the first occurrence of the character: "Ada Lovelace Byron" gives
     * ["Ada", "Lovelace Byron"], a text without it gives a single element.
     */
    public static String[] splitViaFirstCharacter(String text, char character) {
        String trimmed = text.trim();
        int index = trimmed.indexOf(character);
        if (index < 0) return new String[]{trimmed};
        // Only the remainder is trimmed again; with ',' the text "Ada , Byron" gives "Ada " and
        // "Byron".
        return new String[]{trimmed.substring(0, index), trimmed.substring(index + 1).trim()};
    }

    public static String capitaliseWords(String text) {
        if (text == null) return "";
        StringBuilder result = new StringBuilder(text.length());
        boolean startOfWord = true;
        // Only the first character and each character after whitespace are raised, the rest left
        // as is: "hello  wORLD" gives "Hello  WORLD".
        for (char character : text.toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(character) : character);
            startOfWord = Character.isWhitespace(character);
        }
        return result.toString();
    }

    public static int toInt(String text) {
        try {
            // Parsed as a double and truncated toward zero: "12.9" gives 12 and "-3.7" gives -3.
            // Null or non-numeric text gives 0, and values beyond the int range clamp to its
            // limits.
            return (int) Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String convertToTwoDecimal(double value) {
        // The English locale keeps "." as the separator on any device: 3.456 gives "3.46".
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    public static String showIntegerValue(double value) {
        // Truncates rather than rounds: 12.9 gives "12".
        return String.valueOf((long) value);
    }

    /**
     * 9 and "05" give "09:05 AM".
     */
    public static String getTimeFrom24Format(int hour, String minutes) {
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set; the date and seconds come from now and don't appear in the
        // "hh:mm aa" output. 13 and "30" give "01:30 PM", and minutes go through toInt, so "abc"
        // reads as 0.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, toInt(minutes));
        return new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(calendar.getTime());
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        String text = assign(html);
        // A null html becomes an empty Spanned; from API 24 on, legacy mode is asked for
        // explicitly.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
    }

    public static String prettyJson(Object object) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(object);
    }

    // ---- validation

    public static boolean isEmailValid(String email) {
        // Surrounding spaces are ignored before matching the platform's email pattern; null gives
        // false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isUrlValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * An optional "+" and 6 to 15 digits; spaces and hyphens are ignored.
     */
    public static boolean isValidPhoneNumber(String phone) {
        // "+234 801-234-5678" loses its space and hyphens to "+2348012345678", which has 13 digits
        // and matches; "+" is allowed only at the start.
        return phone != null && phone.replaceAll("[\\s-]", "").matches("\\+?\\d{6,15}");
    }

    /**
     * Checks a number that carries its dial code, such as "+2348012345678".
     */
    public static boolean checkValidPhoneNumber(String phone) {
        return isValidPhoneNumber(phone);
    }

    /**
     * Splits "+2348012345678" (or "+234 8012345678") into "+234" and "8012345678" using the known
     * country calling codes. Throws IllegalArgumentException when no code is found.
     */
    public static String[] splitNumberByCode(Context context, String phone) {
        String number = phone.trim();
        if (!number.startsWith("+")) throw new IllegalArgumentException("No dial code in " + phone);
        // The list is compared with the digits after "+", so its entries match only when written
        // without the "+".
        Set<String> codes = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.country_calling_codes)));
        // Tries 1-, 2- and then 3-digit prefixes, shortest first, and the first listed one wins.
        // The bound keeps substring inside the text, so "+" alone skips the loop and throws. If
        // the list holds "234" but neither "2" nor "23", "+2348012345678" gives "+234" and
        // "8012345678".
        for (int length = 1; length <= 3 && length < number.length(); length++) {
            String code = number.substring(1, length + 1);
            if (codes.contains(code)) {
                // Spaces or hyphens between the code and the number are dropped from the front of
                // the remainder.
                return new String[]{"+" + code, number.substring(length + 1).replaceAll("^[\\s-]+", "")};
            }
        }
        throw new IllegalArgumentException("Unknown dial code in " + phone);
    }

    // ---- views and keyboard

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        // Null entries are skipped, so views missing from a layout can be passed.
        for (View view : views) {
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public static void setVisibility(int visibility, View... views) {
        // Null entries are skipped, as in setOnClickListener.
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void setErrorAndRequestFoucs(TextView textView, String error) {
        textView.setError(error);
        textView.requestFocus();
    }

    /**
     * Scrolls so the view's top shows at the top of the scroll view.
     */
    public static void scrollToView(final NestedScrollView scrollView, final View view) {
        // Posting runs the scroll after the pending layout pass, when the view's position is
        // final.
        scrollView.post(() -> {
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            // Converts the view's own drawing rect into the scroll view's coordinates; the view
            // must be a descendant of the scroll view.
            scrollView.offsetDescendantRectToMyCoords(view, rect);
            scrollView.smoothScrollTo(0, rect.top);
        });
    }

    public static float convertDpToPixels(Context context, float dp) {
        // Scales by the screen density: 16 dp at a density of 2.0 gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // hide the keyboard from.
        hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the service or the view is missing.
        if (inputMethodManager != null && view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        // Focus comes first, since the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * False for a tap that comes within MIN_CLICK_INTERVAL of the last accepted one.
     */
    public static boolean preventMultipleClicks() {
        long now = SystemClock.elapsedRealtime();
        // With taps at 1000, 1500 and 1800 ms, the first is accepted, 1500 is rejected (500 < 700)
        // and 1800 is accepted (800 since 1000). Rejected taps don't move the stamp.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) return false;
        lastClickTime = now;
        return true;
    }

    // ---- snackbars

    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, null, SNACKBAR_ERROR);
    }

    public static void snackBar(Activity activity, int messageId) {
        // getString runs before any check, so here the activity must not be null.
        snackBar(activity, activity.getString(messageId));
    }

    public static void snackBar(Activity activity, String message, View view) {
        snackBar(activity, message, view, SNACKBAR_ERROR);
    }

    /**
     * Type 0 is an error (red), any other type a confirmation (green).
     */
    public static void snackBar(Activity activity, String message, int type) {
        snackBar(activity, message, null, type);
    }

    public static void snackbarSuccess(Activity activity, String message, View view) {
        snackBar(activity, message, view, 1);
    }

    public static void snackBarSuccess(Activity activity, String message) {
        snackBar(activity, message, null, 1);
    }

    private static void snackBar(Activity activity, String message, View view, int type) {
        // A null activity or a blank message shows nothing.
        if (activity == null || isEmpty(message)) return;
        // Without an anchor view the snackbar attaches to the activity's content view.
        View anchor = view != null ? view : activity.findViewById(android.R.id.content);
        if (anchor == null) return;
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity,
                type == SNACKBAR_ERROR ? R.color.snackbar_error : R.color.snackbar_success));
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Up to four lines, so longer messages are not cut short.
        textView.setMaxLines(4);
        snackbar.show();
    }

    /**
     * Asks for a tip amount (isPromo false) or a promo code (isPromo true) and hands it to the
     * screen: notifyTip on the payment and rating screens, apply on the payment screens.
     */
    public static void showGenericDialog(final Activity activity, final boolean isPromo) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_generic_input);
        ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(isPromo ? R.string.enter_promo_code : R.string.enter_tip_manually);
        final EditText etInput = dialog.findViewById(R.id.etDialogInput);
        etInput.setHint(isPromo ? R.string.promo_code : R.string.tip_amount);
        // Promo codes are typed in capitals; tips take decimal numbers only.
        etInput.setInputType(isPromo ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.findViewById(R.id.tvDialogCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tvDialogSubmit).setOnClickListener(v -> {
            String input = get(etInput);
            if (isPromo) {
                // An empty promo code keeps the dialog open with an error.
                if (input.isEmpty()) {
                    etInput.setError(activity.getString(R.string.enter_promo_code));
                    return;
                }
                // Only these two screens receive the code; from any other screen the dialog just
                // closes.
                if (activity instanceof MakePaymentActivity) ((MakePaymentActivity) activity).apply(input);
                else if (activity instanceof PaymentMethodActivity) ((PaymentMethodActivity) activity).apply(input);
            } else {
                double tip;
                try {
                    // "" and other non-numbers throw here and become -1, so the check below
                    // rejects them along with negatives; 0 is accepted.
                    tip = Double.parseDouble(input);
                } catch (NumberFormatException e) {
                    tip = -1;
                }
                if (tip < 0) {
                    etInput.setError(activity.getString(R.string.invalid_amount));
                    return;
                }
                // Only these two screens receive the tip.
                if (activity instanceof MakePaymentActivity) ((MakePaymentActivity) activity).notifyTip(tip);
                else if (activity instanceof RateCommentActivity) ((RateCommentActivity) activity).notifyTip(tip);
            }
            // Hides the keyboard using the field while its window is still showing, then closes
            // the dialog.
            hideSoftKeyboard(activity, etInput);
            dialog.dismiss();
        });
        dialog.show();
    }

    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(Date date);
    }

    /**
     * Picks a date (not before minDate) and then a time, starting from the given date.
     */
    public static void getDateAndTime(Activity activity, Date startDate, long minDate, final OnDateTimeSelectedListener listener) {
        // One calendar is shared by both pickers: the date step writes year, month and day into
        // it, and the time step then starts from startDate's hour and minute.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, day) -> {
            // The picker gives a zero-based month, which is what Calendar expects.
            calendar.set(year, month, day);
            // The time picker opens on a 12-hour clock.
            new TimePickerDialog(activity, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed, so the result is a whole minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.onDateTimeSelected(calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // minDate is in epoch milliseconds and limits only the date picker.
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.show();
    }

    // ---- device and outside apps

    public static boolean internetCheck(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked; no active network gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 asks for basic info only; a missing package raises NameNotFoundException,
            // which is read as not installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the activity is the only one left in its task.
     */
    public static boolean isLastActivity(Activity activity) {
        return activity.isTaskRoot();
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        startOutsideApp(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openCallDialer(Activity activity, String phone) {
        // A null number becomes "tel:" with nothing after it.
        startOutsideApp(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + assign(phone))));
    }

    public static void openMessagingApplication(Activity activity, String phone) {
        startOutsideApp(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + assign(phone))));
    }

    public static void openNavigationApp(Activity activity, LatLng latLng) {
        String point = latLng.latitude + "," + latLng.longitude;
        // The point serves as both location and query, so map apps drop a pin there: 6.5, 3.4
        // gives "geo:6.5,3.4?q=6.5,3.4".
        startOutsideApp(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
    }

    private static void startOutsideApp(Activity activity, Intent intent) {
        try {
            // Any failure, such as no app handling the intent, shows an error snackbar instead of
            // propagating.
            activity.startActivity(intent);
        } catch (Exception e) {
            snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
        }
    }

    public static String getMimeType(String path) {
        String extension = FileUtils.getInstance().getFileExtension(path);
        // Drops the first character of the extension and lower-cases the rest before the platform
        // lookup; an extension of one character or less skips the lookup.
        String mimeType = extension.length() > 1
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.ENGLISH)) : null;
        // Falls back to a guess from the file name, which can still be null.
        return mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(path);
    }

    public static File getDirectory(Constants.FileType fileType) {
        File directory = new File(Environment.getExternalStorageDirectory(), fileType.directory);
        // The result of mkdirs is not checked; an existing directory is returned as is.
        directory.mkdirs();
        return directory;
    }

    /**
     * Logs the key hash of the app's signature, as registered with the Facebook app.
     */
    @SuppressWarnings("deprecation")
    public static void printKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                // Each signing certificate is hashed on its own and logged in Base64 without line
                // breaks; through this package's Log, output appears only in debug builds.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.e("KeyHash", Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // Any failure is only logged.
            Log.e(TAG, "printKeyHash: " + e);
        }
    }

    public static void logRequestBody(Map<String, ?> body) {
        // Logged pretty-printed under "request_body", in debug builds only.
        Log.e("request_body", prettyJson(body));
    }

    public static void logApiSuccess() {
        logEvent("api_success");
    }

    public static void logApiFailure() {
        logEvent("api_failure");
    }

    private static void logEvent(String event) {
        // Events are dropped while the analytics instance is unset.
        if (Dependencies.mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        // The event name goes in twice, as the event and as its item id parameter.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
        Dependencies.mFirebaseAnalytics.logEvent(event, bundle);
    }

    // ---- the signed-in user

    /**
     * Stores the user data, the session's access token (the demo token for a guest) and the vendor
     * id, and keeps a copy for the members below.
     */
    public static void saveUserInfo(Activity activity, UserData userData) {
        Gson gson = new Gson();
        // The JSON round trip builds a separate copy, so later changes to the caller's object
        // don't reach the getters below.
        savedUserData = gson.fromJson(gson.toJson(userData), UserData.class);
        Dependencies.saveUserData(activity, userData);
        // Without data nothing else is stored, and any tokens saved earlier stay as they are.
        if (userData.getData() == null) return;
        // A guest session's token goes to the demo slot; any other session's goes to the regular
        // access token.
        if (Dependencies.isGuestLogin(activity))
            Dependencies.saveDemoAccessToken(activity, userData.getData().getAppAccessToken());
        else
            Dependencies.saveAccessToken(activity, userData.getData().getAppAccessToken());
        if (userData.getData().getVendorDetails() != null)
            Dependencies.saveVendorID(activity, String.valueOf(userData.getData().getVendorDetails().getVendorId()));
    }

    private static Datum getActiveForm(UserData userData) {
        // The first form setting is treated as active; null when any link of the chain is missing
        // or the list is empty.
        if (userData == null || userData.getData() == null || isEmpty(userData.getData().getFormSettings())) return null;
        return userData.getData().getFormSettings().get(0);
    }

    /**
     * The currency symbol of the active form, "" before sign-in.
     */
    public static String getCurrencyCode() {
        Datum form = getActiveForm(savedUserData);
        // A form with no symbol also gives "".
        return form == null ? "" : assign(form.getCurrencySymbol());
    }

    public static String getCurrencyId() {
        Datum form = getActiveForm(savedUserData);
        return form == null ? "" : assign(form.getCurrencyId());
    }

    /**
     * What the active form calls a task, e.g. "delivery": singular or plural, with a capital
     * first letter or all lower case. Defaults to the "task" string.
     */
    public static String getCallTaskAs(UserData userData, boolean singular, boolean capitalised) {
        Datum form = getActiveForm(userData);
        // The name is trimmed and lower-cased first, so "Delivery " becomes "delivery", and plural
        // capitalised gives "Deliveries". A blank name falls back to "task", so the name is never
        // empty when its first letter is taken below.
        String name = form == null || isEmpty(form.getCallTasksAs()) ? "task" : form.getCallTasksAs().trim().toLowerCase(Locale.ENGLISH);
        if (!singular) name = toPlural(name);
        return capitalised ? name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1) : name;
    }

    /**
     * The app's word for the fleet member (the driver), capitalised or lower case.
     */
    public static String callFleetAs(Context context, boolean capitalised) {
        // The resource text is lower-cased before the first letter is optionally raised.
        String name = context.getString(R.string.driver_en).toLowerCase(Locale.ENGLISH);
        return capitalised ? name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1) : name;
    }

    private static String toPlural(String word) {
        // "y" after a consonant becomes "ies" ("delivery" gives "deliveries"); after a vowel it
        // stays ("day" gives "days").
        if (word.endsWith("y") && word.length() > 1 && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0)
            return word.substring(0, word.length() - 1) + "ies";
        // "box" gives "boxes", and the last line gives "task" as "tasks".
        if (word.endsWith("s") || word.endsWith("x") || word.endsWith("ch") || word.endsWith("sh"))
            return word + "es";
        return word + "s";
    }

    public static boolean isTaxiApp() {
        // Case-insensitive match on the build-time vertical name; the same holds for
        // isMultipleCategoryApp.
        return "Taxi".equalsIgnoreCase(BuildConfig.BUSINESS_VERTICAL);
    }

    public static boolean isMultipleCategoryApp() {
        return "Multiple Category".equalsIgnoreCase(BuildConfig.BUSINESS_VERTICAL);
    }

    /**
     * The enabled payment methods of the active form, as the sum of their bit values (8 is cash).
     */
    public static long getValuePayment(UserData userData) {
        Datum form = getActiveForm(userData);
        long value = 0;
        if (form == null || form.getPaymentMethods() == null) return value;
        for (int i = 0; i < form.getPaymentMethods().size(); i++) {
            // Values are combined with OR: enabled values 8 and 2 give 10, a disabled method adds
            // nothing, and a repeated value counts once.
            if (form.getPaymentMethods().get(i).getEnabled() == 1)
                value |= form.getPaymentMethods().get(i).getValue();
        }
        return value;
    }

    public static boolean isCashPayment(long paymentMethod) {
        // An exact match, so a value with several method bits set is not cash.
        return paymentMethod == Constants.PaymentValue.CASH.value;
    }

    public static boolean isWalletPayment(long paymentMethod) {
        return paymentMethod == Constants.PaymentValue.WALLET.value;
    }

    /**
     * The distance limit (km) that a task's radius_check field sets.
     */
    public static void setRadiusCheckValue(String value) {
        try {
            radiusCheckValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" sets 0.
            radiusCheckValue = 0;
        }
    }

    /**
     * True when pickupDatetime is at least scheduleOffsetMinutes after the given moment.
     */
    public static boolean isScheduledTask(Context context, Date from, String pickupDatetime, int scheduleOffsetMinutes) {
        try {
            Date pickup = DateUtils.getInstance().parseServerDate(pickupDatetime);
            // Minutes are widened to long before multiplying. Created 10:00, pickup 10:45, offset
            // 30: 2,700,000 ms ≥ 1,800,000 ms gives true; a pickup at 10:20 gives false.
            return pickup.getTime() - from.getTime() >= scheduleOffsetMinutes * 60000L;
        } catch (IllegalArgumentException e) {
            // A pickup time whose parse throws IllegalArgumentException counts as not scheduled.
            return false;
        }
    }

    /**
     * An unassigned task booked at least the schedule offset ahead of its creation shows as
     * scheduled. The rule is the same for every job vertical.
     */
    public static boolean isShowScheduledStatus(Context context, boolean isJobUnassigned, String creationDatetime,
                                                String pickupDatetime, int scheduleOffsetMinutes, int jobVertical) {
        // Assigned tasks never show as scheduled, and no dates are parsed for them.
        if (!isJobUnassigned) return false;
        try {
            return isScheduledTask(context, DateUtils.getInstance().parseServerDate(creationDatetime), pickupDatetime, scheduleOffsetMinutes);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Registers the user with the support chat once per launch, when the config enables chat.
     */
    public static void initializeHippo(Activity activity, UserData userData) {
        // Returns early when chat is off, it is already set up, or there is no vendor to register.
        if (!AppConfig.getConfig(activity).getIsHippoChatEnabled() || Dependencies.isHippoInitialize(activity)
                || userData == null || userData.getData() == null || userData.getData().getVendorDetails() == null)
            return;
        com.mivalio.models.userdata.VendorDetails vendor = userData.getData().getVendorDetails();
        // Missing names become "", and trim drops the space when one part is absent.
        String fullName = (assign(vendor.getFirstName()) + " " + assign(vendor.getLastName())).trim();
        // The user id is "customer" followed by the vendor id, so vendor 42 gives "customer42".
        HippoConfig.initHippoConfig(activity, "customer" + vendor.getVendorId(), fullName, vendor.getEmail(), vendor.getPhoneNo());
        // Set after registration, so later calls return early.
        Dependencies.setHippoInitialize(activity, true);
    }
}
