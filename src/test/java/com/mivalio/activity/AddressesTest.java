/*
 * Exercises saved places from the checkout pickup card. The first test pins a spot on the map,
 * searches, confirms with a label, then edits and deletes the place. The second runs the same
 * search again after clearing the field. The third picks a searched place while two places already
 * exist. Results pass back between screens through returnResult. Each test then reads what the
 * screens show or what the server stored.
 */
package com.mivalio.activity;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.placeapi.PlaceSearchActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressesTest extends OrderingTestBase {

    @Test
    public void placeIsPinnedSearchedSavedEditedAndDeleted() throws Exception {
        CheckOutActivity checkout = pickupAddress();
        // The first pickup card is kept so its fields can be read once the places screen hands its
        // result back.
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        FavLocationActivity places = await(FavLocationActivity.class);
        // The saved list loads asynchronously, so the test waits up to 10 s for the empty-list
        // text.
        assertTrue(host.waitFor(() -> shown(places).contains("No saved places yet."), 10000));
        tap(places.findViewById(R.id.tvAddAddress));
        GetAddress pin = pin();
        MapStandIn map = new MapStandIn();
        // onMapReady is called directly with MapStandIn's map, and the drag ends at the given
        // coordinates; the address field must then fill with the street there.
        pin.onMapReady(map.map);
        map.drag(pin.getSupportFragmentManager().findFragmentById(R.id.map).getView(), new LatLng(6.6018, 3.3515));
        assertTrue(host.waitFor(() -> "Obafemi Awolowo Way, Ikeja, Lagos".equals(text(pin, R.id.tvLocation)), 10000));

        // The search result replaces the address taken from the dragged pin.
        searchLekki(pin);
        assertEquals("Admiralty Way, Lekki Phase 1, Lagos", text(pin, R.id.tvLocation));
        tap(pin.findViewById(R.id.btNext));
        returnResult(places, pin);

        // The label "Gym" set here is what the saved list later shows in tvFavLabel.
        ConfirmAddressActivity confirm = await(ConfirmAddressActivity.class);
        assertEquals("Ada Obi", text(confirm, R.id.etName));
        ((TextView) confirm.findViewById(R.id.etLabel)).setText("Gym");
        tap(confirm.findViewById(R.id.tvConfirm));
        // Results go back in order: confirm to places, then places to checkout, which fills the
        // pickup card.
        returnResult(places, confirm);
        returnResult(checkout, places);
        assertEquals("Admiralty Way, Lekki Phase 1, Lagos", text(pickup, R.id.etTaskDetailsAddress));
        assertEquals("Ada Obi", text(pickup, R.id.etTaskDetailsName));

        // Tapping a filled address field reopens the saved places, which now list the entry
        // labelled Gym.
        tap(pickup.findViewById(R.id.etTaskDetailsAddress));
        FavLocationActivity saved = await(FavLocationActivity.class);
        // The result of this wait is not checked; the next assertEquals fails if the row never
        // appeared.
        host.waitFor(() -> saved.findViewById(R.id.tvFavLabel) != null, 10000);
        assertEquals("Gym", text(saved, R.id.tvFavLabel));
        tap(saved.findViewById(R.id.tvEdit));
        ConfirmAddressActivity edit = await(ConfirmAddressActivity.class);
        assertEquals("Gym", text(edit, R.id.etLabel));
        ((TextView) edit.findViewById(R.id.etFlat)).setText("Flat 3");
        tap(edit.findViewById(R.id.tvConfirm));
        returnResult(saved, edit);
        // The flat is put in front of the address with a comma: "Flat 3" + ", " + "Admiralty Way,
        // Lekki Phase 1, Lagos".
        assertTrue(host.waitFor(() -> "Flat 3, Admiralty Way, Lekki Phase 1, Lagos".equals(text(saved, R.id.tvFavAddress)), 10000));
        tap(saved.findViewById(R.id.tvDelete));
        // The deletion takes effect only after the positive button of the options dialog is
        // tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive));
        assertTrue(host.waitFor(() -> shown(saved).contains("No saved places yet."), 10000));
    }

    @Test
    public void theSameSearchRunsAgainAfterTheFieldIsCleared() throws Exception {
        pickupAddress();
        FavLocationActivity places = await(FavLocationActivity.class);
        tap(places.findViewById(R.id.tvAddAddress));
        tap(pin().findViewById(R.id.tvLocation));
        PlaceSearchActivity search = await(PlaceSearchActivity.class);
        TextView field = search.findViewById(R.id.etSearch);
        field.setText("Lekki");
        // Running the main looper for one second of clock lets the scheduled work for the typed
        // text run before the results are awaited.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.waitFor(() -> shown(search).contains("Lekki Phase 1 Gate"), 10000));
        // Clearing with ivDelete removes the results. Typing the same text again must start a new
        // search rather than be skipped as unchanged.
        tap(search.findViewById(R.id.ivDelete));
        assertFalse(shown(search).contains("Lekki Phase 1 Gate"));
        field.setText("Lekki");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.waitFor(() -> shown(search).contains("Lekki Phase 1 Gate"), 10000));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * With a finger on the map (the address cleared) the user picks a searched place: the pick button shows. Then,
     * with Home and Work saved, the user agrees to make it Work, then Home, then settles on Other: both stay saved.
     */
    @Test
    public void searchedPlaceCanBePickedAndLeavingHomeOrWorkKeepsThem() throws Exception {
        pickupAddress();
        // Two places are saved on the server before the places screen opens, so the Work and Home
        // choices below each ask for confirmation.
        savedPlace("", 0, "294 Herbert Macaulay Way, Yaba, Lagos", 6.5095, 3.3711);
        savedPlace("", 1, "4 Adeola Odeku Street, Victoria Island, Lagos", 6.4281, 3.4219);
        FavLocationActivity places = await(FavLocationActivity.class);
        tap(places.findViewById(R.id.tvAddAddress));
        GetAddress pin = pin();
        pin.onMapReady(new MapStandIn().map);
        // A lone ACTION_DOWN with no ACTION_UP leaves the finger on the map, and btNext must then
        // be GONE.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pin.getSupportFragmentManager().findFragmentById(R.id.map).getView().dispatchTouchEvent(down);
        assertEquals(View.GONE, pin.findViewById(R.id.btNext).getVisibility());
        searchLekki(pin);
        // The search result alone makes the button visible, even though the touch was never
        // released.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.btNext).getVisibility());
        tap(pin.findViewById(R.id.btNext));
        returnResult(places, pin);

        ConfirmAddressActivity confirm = await(ConfirmAddressActivity.class);
        // Each tap on Work and then Home opens a dialog, and its positive button is tapped; the
        // final choice of Other must leave both earlier places saved.
        tap(confirm.findViewById(R.id.rlWork));
        answer(R.id.tvOptionsPositive);
        tap(confirm.findViewById(R.id.rlHome));
        answer(R.id.tvOptionsPositive);
        tap(confirm.findViewById(R.id.rlOther));
        ((TextView) confirm.findViewById(R.id.etLabel)).setText("Gym");
        tap(confirm.findViewById(R.id.tvConfirm));
        returnResult(places, confirm);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        // The stored list is read straight from the server with the saved token and turned into
        // JSON text. That text also serves as the assert message, so a failure shows what was
        // stored.
        String saved = new Gson().toJson(RestClient.getApiInterface(host.app).getFavLocations(params).execute().body().data);
        assertTrue(saved, saved.contains("Herbert Macaulay") && saved.contains("Adeola Odeku") && saved.contains("Gym"));
    }
}
