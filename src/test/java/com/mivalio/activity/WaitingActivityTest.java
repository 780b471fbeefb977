/*
 * Tests the screen shown while a booked ride waits for a driver. booking() signs in, creates a
 * booking through the REST client and builds the intent that WaitingActivity is started with. Each
 * test then moves the main looper's clock forward to fire the screen's timers, or sends the local
 * broadcast the screen listens for, and checks whether the screen finishes and which one it opens
 * next.
 */
package com.mivalio.activity;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivalio.JobTestBase;
import com.mivalio.host.Host;
import com.mivalio.models.BaseModel;
import com.mivalio.models.createBookingData.CreateBookingResponse;
import com.mivalio.models.createBookingData.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The ride booking itself (MakePaymentActivity.createBookingTaxi) is reached only in a taxi build; this starts
 * WaitingActivity with the extras that its success code passes, after the same create_booking call.
 */
public class WaitingActivityTest extends JobTestBase {

    @Test
    public void noDriverAcceptsWithinTheWaitingTime() throws Exception {
        WaitingActivity waiting = host.launch(WaitingActivity.class, booking());
        // 31 seconds in, the screen must still be waiting, so its time limit lies beyond that.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        host.settle();
        assertFalse(waiting.isFinishing());

        // Another 30 seconds, 61 in all, passes the limit, so the screen must finish and return to
        // checkout with the no-driver message.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(waiting::isFinishing);
        CheckOutActivity home = follow(CheckOutActivity.class);
        assertTrue(Host.texts(home).contains("Unable to assign a driver. Please try again."));
    }

    /**
     * Builds the intent as the booking success code does: the signed-in user plus a
     * CreateBookingResponse holding the server's message and booking data, under the extra keys
     * WaitingActivity reads.
     */
    private Intent booking() throws Exception {
        UserData user = signIn("ada@example.com", "secret12");
        start();
        follow(MultipleWorkflowActivity.class);
        Map<String, String> ride = new HashMap<>();
        // The token comes from the signed-in user, so the booking belongs to that account.
        ride.put("access_token", user.getData().getVendorDetails().getAppAccessToken());
        ride.put("form_id", "101");
        ride.put("job_pickup_address", "12 Marina Road, Lagos Island, Lagos");
        ride.put("job_pickup_latitude", "6.4541");
        ride.put("job_pickup_longitude", "3.3947");
        ride.put("payment_method", "8");
        BaseModel baseModel = RestClient.getApiInterface(host.app).createBookingTaxi(ride).execute().body();
        // The call returns a generic BaseModel, so the response is rebuilt from it with only
        // message and data set.
        CreateBookingResponse booking = new CreateBookingResponse();
        booking.setMessage(baseModel.getMessage());
        booking.setData(baseModel.toResponseModel(Data.class));
        return new Intent(host.app, WaitingActivity.class)
                .putExtra(UserData.class.getName(), user).putExtra("create_booking_response", booking);
    }

    /** The last check after the waiting time fails: the user is still moved on. */
    @Test
    public void lastCheckFailingStillMovesOn() throws Exception {
        WaitingActivity waiting = host.launch(WaitingActivity.class, booking());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        host.settle();
        // From here each order-history request throws IOException, so the last check after the
        // time limit gets no answer.
        host.server.route("get_order_history", r -> {
            throw new IOException("the server can't be reached");
        });
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(waiting::isFinishing);
        // Even with that failure the screen moves on to checkout.
        assertEquals(CheckOutActivity.class.getName(), opened());
    }

    /** A screen left and come back to takes a push once; a closed one no longer polls or moves on. */
    @Test
    public void pushTakenOnceAfterComingBackAndClosedScreenStaysQuiet() throws Exception {
        Intent intent = booking();
        // The push must name this job id for the screen to act on it.
        int job = ((CreateBookingResponse) intent.getParcelableExtra("create_booking_response")).getData().getJobId();
        ActivityController<WaitingActivity> waiting = Robolectric.buildActivity(WaitingActivity.class, intent).setup();
        // Pausing, stopping and resuming must leave one working push receiver; two would start
        // checkout twice.
        waiting.pause().stop().restart().resume();
        // sendBroadcastSync runs the receiver before returning; the job id is sent as a String and
        // the status as an int.
        LocalBroadcastManager.getInstance(host.app).sendBroadcastSync(new Intent("refresh")
                .putExtra("jobId", String.valueOf(job)).putExtra("jobStatus", 9));
        assertEquals(CheckOutActivity.class.getName(), opened());
        // A second opened() gives null, so the push started exactly one screen.
        assertNull(opened());

        ActivityController<WaitingActivity> closed = Robolectric.buildActivity(WaitingActivity.class, intent).setup();
        // Destroyed without any push; after 61 seconds of looper time nothing may open, so its
        // timers must no longer fire.
        closed.pause().stop().destroy();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        host.settle();
        assertNull(opened());
    }
}
