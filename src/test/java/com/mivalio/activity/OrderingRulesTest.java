/*
 * Tests the checkout's validation rules through the screens: an empty required task field blocks
 * payment, a start time outside the offering's window is refused and the earlier time is kept, and
 * a saved place needs both a label and a name. Further cases edit the server seed or the tasks to
 * show that payment opens without a time window, and with only a pickup or only a delivery.
 */
package com.mivalio.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivalio.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrderingRulesTest extends OrderingTestBase {

    @Test
    public void taskNeedsItsRequiredFieldsAndATimeInTheWindow() throws Exception {
        CheckOutActivity checkout = sendAPackage();
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        TextView description = withHint(pickup, "Package description");
        // Clears the description that sendAPackage filled in, so Proceed to pay fails.
        description.setText("");
        tap(checkout.findViewById(R.id.tvProceedToPay));
        assertTrue(shown(checkout).contains("Package description is required"));
        // No payment screen opens.
        assertNull(Shadows.shadowOf(host.app).peekNextStartedActivity());

        description.setText("Two books");
        tap(pickup.findViewById(R.id.etStartDateTime));
        // 22:30 falls after the 09:00 PM close, so it is refused and the earlier 10:00 AM stays in
        // the field.
        pickDateTime(tomorrowAt(22, 30));
        assertTrue(shown(checkout).contains("Please choose a time between 07:00 AM - 09:00 PM"));
        assertTrue(((TextView) pickup.findViewById(R.id.etStartDateTime)).getText().toString().endsWith("10:00 AM"));
    }

    @Test
    public void savedPlaceNeedsALabelAndAName() throws Exception {
        pickupAddress();
        FavLocationActivity places = await(FavLocationActivity.class);
        // A new address goes through the pin map, whose result then opens the confirm screen.
        tap(places.findViewById(R.id.tvAddAddress));
        GetAddress pin = pin();
        tap(pin.findViewById(R.id.btNext));
        returnResult(places, pin);
        ConfirmAddressActivity confirm = await(ConfirmAddressActivity.class);
        tap(confirm.findViewById(R.id.tvConfirm));
        assertTrue(shown(confirm).contains("Please add a label for this address"));
        // Waits out the label message so the next check sees only the new one.
        untilNoMessage();
        ((TextView) confirm.findViewById(R.id.etLabel)).setText("Gym");
        ((TextView) confirm.findViewById(R.id.etName)).setText("");
        tap(confirm.findViewById(R.id.tvConfirm));
        assertTrue(shown(confirm).contains("Please enter a name"));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void withoutATimeWindowAnyTimeIsTaken() throws Exception {
        // Drops every pickup option of the first workflow whose label ends in _check, which takes
        // away the time window.
        JsonArray pickupFields = ((JsonObject) ReflectionHelpers.getField(host.server.state, "seed")).getAsJsonArray("workflows")
                .get(0).getAsJsonObject().getAsJsonObject("user_options").getAsJsonArray("items");
        // Walks backwards so a removal never shifts an index still to be visited.
        for (int i = pickupFields.size() - 1; i >= 0; i--)
            if (pickupFields.get(i).getAsJsonObject().get("label").getAsString().endsWith("_check")) pickupFields.remove(i);
        CheckOutActivity checkout = sendAPackage();
        assertFalse(shown(checkout).contains("Please choose a time"));
        tap(checkout.findViewById(R.id.tvProceedToPay));
        await(MakePaymentActivity.class);
    }

    @Test
    public void taskWithOnlyAPickupOrOnlyADeliveryGoesOnToPayment() throws Exception {
        signIn("ada@example.com", "secret12");
        // Only one place is saved, with no label and location type 0, and it is listed as Home.
        savedPlace("", 0, "294 Herbert Macaulay Way, Yaba, Lagos", 6.5095, 3.3711);
        start();
        MultipleWorkflowActivity offerings = follow(MultipleWorkflowActivity.class);
        ((ViewPager) offerings.findViewById(R.id.viewPager)).setCurrentItem(2);
        host.settle();
        tap(offerings.findViewById(R.id.viewPager), "Pick up or Drop off");
        CheckOutActivity checkout = await(CheckOutActivity.class);
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        chooseSavedPlace(checkout, pickup, "Home");
        // A pickup with only its address is enough to reach payment.
        tap(checkout.findViewById(R.id.tvProceedToPay));
        await(MakePaymentActivity.class);

        tap(pickup.findViewById(R.id.tvTaskDetailsRemove));
        tap(checkout.findViewById(R.id.tvAddDelivery));
        View delivery = ((ViewGroup) checkout.findViewById(R.id.llDeliveryTaskList)).getChildAt(0);
        chooseSavedPlace(checkout, delivery, "Home");
        ((TextView) delivery.findViewById(R.id.etTaskDetailsPhone)).setText("8031112222");
        tap(checkout.findViewById(R.id.tvProceedToPay));
        await(MakePaymentActivity.class);
    }
}
