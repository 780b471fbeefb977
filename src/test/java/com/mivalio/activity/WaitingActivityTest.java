package com.mivalio.activity;

import android.content.Intent;

import com.mivalio.JobTestBase;
import com.mivalio.host.Host;
import com.mivalio.models.BaseModel;
import com.mivalio.models.createBookingData.CreateBookingResponse;
import com.mivalio.models.createBookingData.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ride booking itself (MakePaymentActivity.createBookingTaxi) is reached only in a taxi build; this starts
 * WaitingActivity with the extras that its success code passes, after the same create_booking call.
 */
public class WaitingActivityTest extends JobTestBase {

    @Test
    public void noDriverAcceptsWithinTheWaitingTime() throws Exception {
        UserData user = signIn("ada@example.com", "secret12");
        start();
        follow(MultipleWorkflowActivity.class);
        Map<String, String> ride = new HashMap<>();
        ride.put("access_token", user.getData().getVendorDetails().getAppAccessToken());
        ride.put("form_id", "101");
        ride.put("job_pickup_address", "12 Marina Road, Lagos Island, Lagos");
        ride.put("job_pickup_latitude", "6.4541");
        ride.put("job_pickup_longitude", "3.3947");
        ride.put("payment_method", "8");
        BaseModel baseModel = RestClient.getApiInterface(host.app).createBookingTaxi(ride).execute().body();
        CreateBookingResponse booking = new CreateBookingResponse();
        booking.setMessage(baseModel.getMessage());
        booking.setData(baseModel.toResponseModel(Data.class));

        Intent intent = new Intent(host.app, WaitingActivity.class)
                .putExtra(UserData.class.getName(), user).putExtra("create_booking_response", booking);
        WaitingActivity waiting = host.launch(WaitingActivity.class, intent);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        host.settle();
        assertFalse(waiting.isFinishing());

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(waiting::isFinishing);
        CheckOutActivity home = follow(CheckOutActivity.class);
        assertTrue(Host.texts(home).contains("Unable to assign a driver. Please try again."));
    }
}
