package com.mivalio.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mivalio.JobTestBase;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.host.Host;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Utils;
import com.mivalio.utility.placeapi.PlaceSearchActivity;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Helpers of the ordering jobs' tests: a signed-in user on the offerings, and views found by what they show. */
abstract class OrderingTestBase extends JobTestBase {

    /** A returning user starts the app and reaches the offerings. */
    protected MultipleWorkflowActivity offerings() throws Exception {
        signIn("ada@example.com", "secret12");
        start();
        return follow(MultipleWorkflowActivity.class);
    }

    /** Ada picks "Send a Package" and taps the pickup's address. */
    protected CheckOutActivity pickupAddress() throws Exception {
        MultipleWorkflowActivity offerings = offerings();
        tap(offerings.findViewById(R.id.viewPager), "Send a Package");
        CheckOutActivity checkout = checkout();
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        tap(pickup.findViewById(R.id.etTaskDetailsAddress));
        return checkout;
    }

    /** On the pin screen the user searches "Lekki" and picks "Lekki Phase 1 Gate". */
    protected void searchLekki(GetAddress pin) throws Exception {
        tap(pin.findViewById(R.id.tvLocation));
        PlaceSearchActivity search = await(PlaceSearchActivity.class);
        ((TextView) search.findViewById(R.id.etSearch)).setText("Lekki");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(search.findViewById(R.id.rvSearchList), "Lekki Phase 1 Gate");
        returnResult(pin, search);
    }

    /**
     * A returning user with two saved places picks "Send a Package" and fills in the pickup (home, tomorrow at 10:00,
     * the required package description) and the delivery (work, a phone number) on the home screen.
     */
    protected CheckOutActivity sendAPackage() throws Exception {
        signIn("ada@example.com", "secret12");
        savedPlace("", 0, "294 Herbert Macaulay Way, Yaba, Lagos", 6.5095, 3.3711);
        savedPlace("", 1, "4 Adeola Odeku Street, Victoria Island, Lagos", 6.4281, 3.4219);
        start();
        MultipleWorkflowActivity offerings = follow(MultipleWorkflowActivity.class);
        tap(offerings.findViewById(R.id.viewPager), "Send a Package");
        CheckOutActivity checkout = checkout();
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        View delivery = ((ViewGroup) checkout.findViewById(R.id.llDeliveryTaskList)).getChildAt(0);
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        chooseSavedPlace(checkout, pickup, "Home");
        tap(pickup.findViewById(R.id.cbOrderNow));
        tap(pickup.findViewById(R.id.etStartDateTime));
        pickDateTime(tomorrowAt(10, 0));
        withHint(pickup, "Package description").setText("Two books");
        tap(delivery.findViewById(R.id.rlTaskDetailsHeader));
        chooseSavedPlace(checkout, delivery, "Work");
        withHint(delivery, "Package description").setText("Leave at the gate");
        ((TextView) delivery.findViewById(R.id.etTaskDetailsPhone)).setText("8031112222");
        return checkout;
    }

    /** The user picks "Shop & Deliver", goes down the catalogue to the drinks, puts two packs of water in the cart and checks out. */
    protected CheckOutActivity twoPacksOfWater(MultipleWorkflowActivity offerings) throws Exception {
        tap(offerings.findViewById(R.id.viewPager), "Shop & Deliver");
        NLevelWorkFlowActivity top = await(NLevelWorkFlowActivity.class);
        tap(top.findViewById(R.id.llCatalogue), "Groceries");
        NLevelWorkFlowActivity groceries = await(NLevelWorkFlowActivity.class);
        tap(groceries.findViewById(R.id.llCatalogue), "Drinks");
        NLevelWorkFlowActivity drinks = await(NLevelWorkFlowActivity.class);
        host.waitFor(() -> drinks.findViewById(R.id.tvPlus) != null, 10000);
        View row = (View) withText(drinks, "Bottled water (12)").getParent().getParent();
        tap(row.findViewById(R.id.tvPlus));
        tap(row.findViewById(R.id.tvPlus));
        assertEquals("2", ((TextView) row.findViewById(R.id.tvQuantity)).getText().toString());
        tap(drinks.findViewById(R.id.tvCheckout));
        CheckOutActivity checkout = await(CheckOutActivity.class);
        assertFalse("a delivery type shows", checkout.findViewById(R.id.llDeliveryType).isShown());
        return checkout;
    }

    /** The home screen (checkout) once it shows its first delivery type's fields. */
    protected CheckOutActivity checkout() throws Exception {
        CheckOutActivity checkout = await(CheckOutActivity.class);
        assertTrue(host.waitFor(() -> "Standard".contentEquals(((TextView) checkout.findViewById(R.id.tvDeliveryTypeValue)).getText()), 10000));
        return checkout;
    }

    /** The map screen once it shows the address under its pin. */
    protected GetAddress pin() throws Exception {
        GetAddress pin = await(GetAddress.class);
        host.waitFor(() -> ((TextView) pin.findViewById(R.id.tvLocation)).getText().length() > 0, 10000);
        return pin;
    }

    /** The signed-in user's orders as the app's order history call returns them, newest first. */
    protected JsonArray orderHistory() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        params.put("limit", "0");
        Object data = RestClient.getApiInterface(host.app).getAllTasks(params).execute().body().data;
        return JsonParser.parseString(new Gson().toJson(data)).getAsJsonArray();
    }

    /** Taps the card's address and picks a saved place. */
    protected void chooseSavedPlace(CheckOutActivity checkout, View card, String label) throws Exception {
        tap(card.findViewById(R.id.etTaskDetailsAddress));
        FavLocationActivity places = await(FavLocationActivity.class);
        tap(places.findViewById(R.id.llFavLocations), label);
        returnResult(checkout, places);
    }

    /** Saves a place for the signed-in user through the app's own call, as an earlier visit would have. */
    protected void savedPlace(String label, int locationType, String address, double latitude, double longitude) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        params.put("address", address);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("label", label);
        params.put("location_type", String.valueOf(locationType));
        assertEquals(200, RestClient.getApiInterface(host.app).addFavLocation(params).execute().body().getStatus());
    }

    /** Hands the result a finished screen set back to the screen that started it for one. */
    protected void returnResult(Activity caller, Activity finished) {
        assertTrue(host.waitFor(finished::isFinishing, 10000));
        ShadowActivity shadow = Shadows.shadowOf(finished);
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        host.settle();
    }

    /** The shown view whose hint is the given one. */
    protected static TextView withHint(View view, String hint) {
        if (view instanceof TextView && ((TextView) view).getHint() != null && hint.contentEquals(((TextView) view).getHint()))
            return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the screen and the dialog on it show. */
    protected static String shown(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String texts = String.join(" | ", Host.texts(activity));
        if (dialog == null || !dialog.isShowing()) return texts;
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return texts + " || " + String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The shown view whose text is the given one. */
    protected static TextView withText(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("nothing shows " + text, found);
        return found;
    }

    protected static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the app to open a screen, then follows it to one of the given type. */
    protected <T extends Activity> T await(Class<T> type) throws Exception {
        host.waitFor(() -> Shadows.shadowOf(host.app).peekNextStartedActivity() != null, 15000);
        return follow(type);
    }

    /** Taps the view (as a person would, a while after the last tap). */
    protected void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.settle();
    }

    /** Taps the row that shows the text (the text itself or the first clickable parent). */
    protected void tap(View root, String text) {
        host.waitFor(() -> find(root, text) != null, 10000);
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        tap(view);
    }
}
