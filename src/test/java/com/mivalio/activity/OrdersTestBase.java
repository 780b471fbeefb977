package com.mivalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.JobTestBase;
import com.mivalio.appdata.Dependencies;
import com.mivalio.host.Host;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.RestClient;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user on the offerings screen; orders placed through the app's own create call. */
abstract class OrdersTestBase extends JobTestBase {

    protected MultipleWorkflowActivity home() throws Exception {
        signIn("ada@example.com", "secret12");
        start();
        return follow(MultipleWorkflowActivity.class);
    }

    /** Taps as a user does: after a pause, so the app's guard against double taps lets it through. */
    protected void tap(View view) {
        assertNotNull(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        host.settle();
    }

    /** Waits for what the app shows once the server has answered, letting the app's clock run (animations, delays). */
    protected void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected void untilShown(Activity activity, String text) throws InterruptedException {
        until(text, () -> Host.texts(activity).contains(text));
    }

    /** The texts of the dialog on top, all joined. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * An order placed through createTaskViaVendor, paid in cash, that the nearest driver takes: a pickup and a drop
     * in the parcel workflow (101), a drop alone in the shop workflow (102). Returns the drop's job id.
     */
    protected int createOrder(int formId, String dropAddress) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        params.put("form_id", String.valueOf(formId));
        params.put("auto_assignment", "1");
        params.put("payment_method", "8");
        params.put("amount", "2000");
        if (formId == 101)
            params.put("pickups", "[{\"address\":\"12 Marina, Lagos\",\"latitude\":6.45,\"longitude\":3.39,\"name\":\"Ada\"}]");
        params.put("deliveries", "[{\"address\":\"" + dropAddress + "\",\"latitude\":6.5,\"longitude\":3.37,\"name\":\"Bola\","
                + "\"phone\":\"+2348010000002\",\"template_data\":[{\"label\":\"Notes\",\"display_name\":\"Notes\","
                + "\"data_type\":\"Text\",\"app_side\":\"1\",\"data\":\"Ring twice\"}]}]");
        BaseModel body = RestClient.getApiInterface(host.app).createTaskViaVendor(params).execute().body();
        assertNotNull(body);
        assertEquals(body.getMessage(), 200, body.getStatus());
        List<?> ids = (List<?>) ((Map<?, ?>) body.data).get("job_ids");
        return ((Number) ids.get(ids.size() - 1)).intValue();
    }

    /** The task as the server now has it, read through the app's getJobDetails call. */
    protected Map<?, ?> serverTask(int jobId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        params.put("job_id", String.valueOf(jobId));
        BaseModel body = RestClient.getApiInterface(host.app).getJobDetails(params).execute().body();
        assertNotNull(body);
        return (Map<?, ?>) ((List<?>) body.data).get(0);
    }
}
