/*
 * Places a catalogue order picked up at a saved place tomorrow at 10:00, repeated weekly three
 * times and assigned to a chosen agent. The test then checks the repeat summary on checkout, the
 * text shown after payment, and the first stored order's pickup time, agent, item line and
 * amounts.
 */
package com.mivalio.activity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.host.Host;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AgentRepeatTest extends OrderingTestBase {

    @Test
    public void catalogueOrderRepeatsWeeklyWithTheChosenAgent() throws Exception {
        signIn("ada@example.com", "secret12");
        savedPlace("", 0, "294 Herbert Macaulay Way, Yaba, Lagos", 6.5095, 3.3711);
        start();
        CheckOutActivity checkout = twoPacksOfWater(follow(MultipleWorkflowActivity.class));
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        View delivery = ((ViewGroup) checkout.findViewById(R.id.llDeliveryTaskList)).getChildAt(0);
        tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        // The pickup takes the place saved on the line above, reached by its Home label.
        chooseSavedPlace(checkout, pickup, "Home");
        tap(pickup.findViewById(R.id.cbOrderNow));
        // The date picker answers first and the time picker second, both for tomorrow at 10:00.
        tap(pickup.findViewById(R.id.etStartDateTime));
        pickDateTime(tomorrowAt(10, 0));
        tap(delivery.findViewById(R.id.rlTaskDetailsHeader));
        ((TextView) delivery.findViewById(R.id.etTaskDetailsPhone)).setText("8031112222");

        tap(checkout.findViewById(R.id.tbRepeatTask));
        RepeatTaskActivity repeat = await(RepeatTaskActivity.class);
        tap(repeat.findViewById(R.id.rbWeekly));
        ((TextView) repeat.findViewById(R.id.etOccurrences)).setText("3");
        tap(repeat.findViewById(R.id.tvDone));
        returnResult(checkout, repeat);
        // The expected weekday uses the default locale; if tomorrow is a Wednesday, the summary
        // reads "Weekly on Wed, 3 times".
        String day = new SimpleDateFormat("EEE", Locale.getDefault()).format(tomorrowAt(10, 0).getTime());
        assertEquals("Weekly on " + day + ", 3 times", ((TextView) checkout.findViewById(R.id.tvRepeatTaskSummary)).getText().toString());

        tap(checkout.findViewById(R.id.tvProceedToPay));
        SelectAgentActivity agents = await(SelectAgentActivity.class);
        // Choosing an agent on this screen opens the payment screen.
        tap(agents.findViewById(R.id.llAgents), "Ngozi Eze");
        MakePaymentActivity payment = await(MakePaymentActivity.class);
        tap(payment.findViewById(R.id.rvPaymentCardList), "Continue with cash");
        // Cash is chosen and its alert acknowledged. Tapping the amount then asks for
        // confirmation, and the positive button places the order.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertButton));
        tap(payment.findViewById(R.id.tvAmountPrice));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive));
        CheckOutActivity home = await(CheckOutActivity.class);
        // The date uses an English-locale yyyy-MM-dd, so tomorrow's pickup is stored as, for
        // example, "yyyy-MM-dd 10:00:00" with that date.
        String from = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrowAt(10, 0).getTime());
        assertTrue(Host.texts(home).contains("Repeats weekly: 3 times from " + from));
        // In the first order of the history, task 0 is the pickup and task 1 the drop.
        JsonObject first = orderHistory().get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(from + " 10:00:00", first.get("job_pickup_datetime").getAsString());
        assertEquals("Ngozi Eze", first.get("fleet_name").getAsString());
        JsonObject drop = orderHistory().get(0).getAsJsonArray().get(1).getAsJsonObject();
        assertTrue(CreateTaskTest.field(drop, "task_details"), CreateTaskTest.field(drop, "task_details").contains("Bottled water (12)"));
        assertTrue(Double.parseDouble(CreateTaskTest.field(drop, "subTotal")) > 4800);
        assertTrue(first.get("total_amount").getAsDouble() > 4800);
    }
}
