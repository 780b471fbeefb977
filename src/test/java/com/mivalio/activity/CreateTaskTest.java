/*
 * Creates deliveries end to end and checks what the server stored. The first test places one
 * pickup and one drop, with custom fields, a photo and two agents, paid in cash. The second builds
 * a route of two pickups and two drops through four saved places and checks its stored distance.
 * field reads the data of a custom field by its label from a stored task.
 */
package com.mivalio.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivalio.R;
import com.mivalio.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreateTaskTest extends OrderingTestBase {

    @Test
    public void taskIsCreatedFromTheHomeScreen() throws Exception {
        CheckOutActivity checkout = sendAPackage();
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        View delivery = ((ViewGroup) checkout.findViewById(R.id.llDeliveryTaskList)).getChildAt(0);
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        // After Fragile is ticked, the Package size spinner, found through the parent of its
        // label, is set to index 1, which is stored as "Medium".
        tap(pickup, "Fragile");
        ((Spinner) ((View) withText(pickup, "Package size").getParent()).findViewById(R.id.spnCustomFieldValues)).setSelection(1);
        host.settle();
        tap(pickup.findViewById(R.id.tvAddImage));
        // The picked photo makes the pickup's Package_Photo hold an uploads path, while the drop
        // gets no photo.
        pickGalleryPhoto(checkout);
        ((TextView) delivery.findViewById(R.id.etTaskDetailsName)).setText("Chidi Okafor");
        // One tap on the add button raises the agent count from 1 to 2, which is stored as
        // no_of_agents.
        tap(checkout.findViewById(R.id.ibAddButton_agents));
        assertEquals("2", ((TextView) checkout.findViewById(R.id.tvQuantity_agents)).getText().toString());
        tap(checkout.findViewById(R.id.tvProceedToPay));
        MakePaymentActivity payment = await(MakePaymentActivity.class);
        // The button text is read before paying so it can later match the stored total; a total of
        // 5200.0 would show as "Pay ₦5200.0".
        String pay = ((TextView) payment.findViewById(R.id.tvAmountPrice)).getText().toString();
        tap(payment.findViewById(R.id.rvPaymentCardList), "Continue with cash");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertButton));
        tap(payment.findViewById(R.id.tvAmountPrice));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive));
        CheckOutActivity home = await(CheckOutActivity.class);
        assertTrue(Host.texts(home).contains("Delivery created successfully"));

        // Index 0 of the first order is the pickup task and index 1 the drop.
        JsonArray order = orderHistory().get(0).getAsJsonArray();
        JsonObject pickupTask = order.get(0).getAsJsonObject(), drop = order.get(1).getAsJsonObject();
        assertEquals("294 Herbert Macaulay Way, Yaba, Lagos", pickupTask.get("job_address").getAsString());
        assertTrue(pickupTask.get("job_pickup_datetime").getAsString().endsWith(" 10:00:00"));
        assertEquals("Pay ₦" + pickupTask.get("total_amount").getAsDouble(), pay);
        assertEquals(8, pickupTask.get("payment_method").getAsInt());
        assertEquals("Two books", field(pickupTask, "Package_Description"));
        assertEquals("true", field(pickupTask, "Fragile"));
        assertEquals("Medium", field(pickupTask, "Package_Size"));
        assertTrue(field(pickupTask, "Package_Photo"), field(pickupTask, "Package_Photo").contains("/uploads/"));
        assertEquals("Leave at the gate", field(drop, "Package_Description"));
        assertFalse(field(drop, "Package_Photo").contains("/uploads/"));
        assertEquals("4 Adeola Odeku Street, Victoria Island, Lagos", drop.get("job_address").getAsString());
        assertEquals("Chidi Okafor", drop.get("customer_username").getAsString());
        assertEquals(2, drop.get("no_of_agents").getAsInt());
        assertEquals("+2348031112222", drop.get("customer_phone").getAsString());
    }

    /** The data of a task's custom field, as the server keeps it. */
    static String field(JsonObject task, String label) {
        // The first entry of fields.custom_field whose label matches gives the data; when none
        // matches, the method returns null.
        for (JsonElement field : task.getAsJsonObject("fields").getAsJsonArray("custom_field"))
            if (label.equals(field.getAsJsonObject().get("label").getAsString())) return field.getAsJsonObject().get("data").getAsString();
        return null;
    }

    @Test
    public void aRouteOfTwoPickupsAndTwoDropsPassesEveryStop() throws Exception {
        // The server's seed is changed before signIn and start, so every later request sees
        // multiple tasks allowed and the extra job_distance field in the Standard template.
        JsonObject seed = (JsonObject) ReflectionHelpers.getField(host.server.state, "seed");
        seed.getAsJsonObject("app_config").addProperty("is_multiple_task_allowed", 1);
        seed.getAsJsonObject("templates").getAsJsonArray("Standard").add(JsonParser.parseString(
                "{\"label\":\"job_distance\",\"display_name\":\"job_distance\",\"data_type\":\"Number\",\"app_side\":\"2\",\"required\":0,"
                        + "\"value\":0,\"template_id\":\"Standard\",\"input\":\"\",\"data\":\"\"}"));
        signIn("ada@example.com", "secret12");
        savedPlace("", 0, "294 Herbert Macaulay Way, Yaba, Lagos", 6.5095, 3.3711);
        savedPlace("", 1, "4 Adeola Odeku Street, Victoria Island, Lagos", 6.4281, 3.4219);
        savedPlace("Gym", 2, "Obafemi Awolowo Way, Ikeja, Lagos", 6.6018, 3.3515);
        savedPlace("Shop", 2, "Admiralty Way, Lekki Phase 1, Lagos", 6.4474, 3.4723);
        start();
        tap(follow(MultipleWorkflowActivity.class).findViewById(R.id.viewPager), "Send a Package");
        CheckOutActivity checkout = checkout();
        String[] places = {"Home", "Work", "Gym", "Shop"};
        // Steps 0 and 1 add pickups (Home, Work) and steps 2 and 3 add drops (Gym, Shop). The card
        // index is i % 2, so step 3 fills the second drop card.
        for (int i = 0; i < 4; i++) {
            tap(checkout.findViewById(i < 2 ? R.id.tvAddPickup : R.id.tvAddDelivery));
            View card = ((ViewGroup) checkout.findViewById(i < 2 ? R.id.llPickupTaskList : R.id.llDeliveryTaskList)).getChildAt(i % 2);
            // The header is tapped only when the details are hidden, so a card that is already
            // open stays open.
            if (card.findViewById(R.id.llTaskDetailsChild).getVisibility() != View.VISIBLE) tap(card.findViewById(R.id.rlTaskDetailsHeader));
            chooseSavedPlace(checkout, card, places[i]);
            // Some cards have no description field, so it is set only when found. Each stop then
            // gets its own phone, 8031112220 to 8031112223.
            if (withHint(card, "Package description") != null) withHint(card, "Package description").setText("Box " + i);
            ((TextView) card.findViewById(R.id.etTaskDetailsPhone)).setText("803111222" + i);
        }
        tap(checkout.findViewById(R.id.tvProceedToPay));
        MakePaymentActivity payment = await(MakePaymentActivity.class);
        tap(payment.findViewById(R.id.rvPaymentCardList), "Continue with cash");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertButton));
        tap(payment.findViewById(R.id.tvAmountPrice));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive));
        await(CheckOutActivity.class);
        // The first task of the newest order carries the route's job_distance. A route that goes
        // through every stop must be over 40 km.
        double km = Double.parseDouble(field(orderHistory().get(0).getAsJsonArray().get(0).getAsJsonObject(), "job_distance"));
        assertTrue("through Ikeja, not straight to Lekki: " + km, km > 40);
    }
}
