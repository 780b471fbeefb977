/*
 * Drives the orders list, task details, rating and screen lifecycle end to end against the test
 * server, with orders placed through the app's own create call. Each test starts on the signed-in
 * offerings screen from home(), creates orders, and walks the screens through taps, waits on the
 * main looper and results handed back by hand. Page loads, refreshes, downloads and ratings are
 * checked both on screen and in the task the server then holds. The helpers reach rows by adapter
 * position and read private fields of the platform and app classes by reflection.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivalio.R;
import com.mivalio.host.Host;
import com.mivalio.plugin.SimpleRatingBar;
import com.mivalio.service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends OrdersTestBase {

    @Test
    public void ordersListPagesAndRefreshes() throws Exception {
        MultipleWorkflowActivity home = home();
        createOrder(101, "1 Allen Avenue, Ikeja");
        for (int i = 2; i <= 11; i++) createOrder(101, i + " Broad Street, Lagos");
        RecyclerView list = openOrders(home);
        // Each order in the parcel workflow lists two tasks, pickup and drop, so eleven orders
        // make 22 tasks and the first page is expected to hold 20 of them, newest first.
        until("ten orders of two tasks", () -> list.getAdapter().getItemCount() == 20);
        // Position 0 is the pickup of the newest order and position 1 its drop.
        assertEquals("11 Broad Street, Lagos", rowAddress(list, 1));

        list.scrollBy(0, 10000);
        // Two seconds of app clock let the scroll's request for the next page run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The last order's two tasks arrive: 20 + 2 = 22, and the oldest drop is last at position
        // 21.
        until("the next page", () -> list.getAdapter().getItemCount() == 22);
        assertEquals("1 Allen Avenue, Ikeja", rowAddress(list, 21));

        createOrder(101, "99 New Road, Yaba");
        list.scrollToPosition(0);
        // The drag below only starts a refresh once the list is back at its top.
        host.settle();
        SwipeRefreshLayout refresh = ((Activity) list.getContext()).findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(refresh);
        // A count of exactly 20 shows the first page replaced the list rather than being appended,
        // with the new order now first.
        until("the first page again", () -> list.getAdapter().getItemCount() == 20 && !refresh.isRefreshing());
        assertEquals("99 New Road, Yaba", rowAddress(list, 1));
    }

    @Test
    public void taskDetailsAndTracking() throws Exception {
        MultipleWorkflowActivity home = home();
        int job = createOrder(101, "1 Allen Avenue, Ikeja");
        TaskDetailsActivity details = openDetails(home, job);
        String shown = String.join("|", Host.texts(details));
        // Texts are joined with "|", so the job number directly followed by the status confirms
        // they are neighbouring views.
        assertTrue(shown, shown.contains("#" + job + "|Assigned|"));
        assertTrue(shown, shown.contains("1 Allen Avenue, Ikeja") && shown.contains("Notes|Ring twice"));
        assertTrue(shown, shown.contains("History|Assigned to Ngozi Eze"));
        String trackingLink = (String) serverTask(job).get("tracking_link");

        tap(details, R.id.ivDriverCall);
        untilShown(details, "Connecting you to Ngozi Eze. Both of you see a masked number.");
        tap(details, R.id.ivDriverMessage);
        assertTrue(dialogText().contains("Chat about order " + job));

        tap(details, R.id.ivNavigation);
        Activity tracking = host.next();
        assertTrue(tracking instanceof WebViewActivity);
        assertEquals(trackingLink, shadowOf((WebView) tracking.findViewById(R.id.wvWebsite)).getLastLoadedUrl());
        tap(details, R.id.tvTrackingLink);
        // The tracking link is shared through a chooser, which carries the real send intent inside
        // EXTRA_INTENT.
        Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(trackingLink, share.getStringExtra(Intent.EXTRA_TEXT));

        tap(details, R.id.tvExportTask);
        Intent[] download = new Intent[1];
        // getNextStartedService takes intents off the queue one at a time, so unrelated services
        // are skipped until the download service's intent is found.
        until("the download service is started", () -> {
            Intent next = shadowOf(host.app).getNextStartedService();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(DownloadService.class.getName()))
                download[0] = next;
            return download[0] != null;
        });
        // Robolectric does not run a started service by itself, so it is built from the captured
        // intent and given one start command with id 1.
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request's own URI is fetched, and its first four bytes must be the PDF header;
        // ISO-8859-1 maps each byte to one character.
        try (InputStream in = new URL(shadowOf(downloads.getRequest(0)).getUri().toString()).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), "ISO-8859-1"));
        }
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath().endsWith("/Documents/" + job + ".pdf"));
        // Sends the system's completion broadcast for download id 1, which should make the app
        // open the saved file.
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        host.settle();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getData().getPath().endsWith("/Documents/" + job + ".pdf"));
    }

    @Test
    public void rateFinishedOrder() throws Exception {
        MultipleWorkflowActivity home = home();
        int job = createOrder(102, "1 Allen Avenue, Ikeja");
        TaskDetailsActivity details = ratingOffered(home, job);
        tap(details, R.id.tvRate);
        RateCommentActivity rate = (RateCommentActivity) host.next();

        ((SimpleRatingBar) rate.findViewById(R.id.rbRate)).setRating(4);
        host.settle();
        RecyclerView tags = rate.findViewById(R.id.ratingListRV);
        assertEquals("Friendly", ((TextView) tags.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // Ticks the second tag, the one just checked to read "Friendly".
        tap(tags.getChildAt(1).findViewById(R.id.checkBox));
        // Rebinding every row shows the tick is kept by the adapter, not only by the checkbox
        // view.
        tags.getAdapter().notifyDataSetChanged();
        host.settle();
        assertTrue("a ticked tag stays ticked when the rows are rebound",
                ((CheckBox) tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox)).isChecked());
        type(rate, R.id.etFeedback, "Quick and careful");
        tap(rate, R.id.tvTip2);
        tap(rate, R.id.btnSubmit);
        until("the rating is sent", rate::isFinishing);

        Map<?, ?> task = serverTask(job);
        assertEquals(4.0, task.get("rating"));
        // The feedback text comes first and the ticked tag follows after a comma.
        assertEquals("Quick and careful, Friendly", task.get("customer_comment"));
        // Ten percent of the total, rounded to two decimals: a total of 1234.56 gives
        // round(12345.6) = 12346, then 12346 / 100.0 = 123.46.
        assertEquals("a 10% tip", Math.round((double) task.get("total_amount") * 10) / 100.0, task.get("tip"));
        // The rating screen's result is handed back by hand so the details screen can react to it.
        shadowOf(details).receiveResult(rate.getIntent(), Activity.RESULT_OK, shadowOf(rate).getResultIntent());
        untilShown(details, "Thank you for your rating");
        assertEquals(View.GONE, details.findViewById(R.id.tvRate).getVisibility());
    }

    @Test
    public void ratingNeedsStarsAndSkipRatesNothing() throws Exception {
        MultipleWorkflowActivity home = home();
        int job = createOrder(101, "1 Allen Avenue, Ikeja");
        TaskDetailsActivity details = ratingOffered(home, job);
        tap(details, R.id.tvRate);
        RateCommentActivity rate = (RateCommentActivity) host.next();
        type(rate, R.id.etFeedback, "Fine");
        tap(rate, R.id.btnSubmit);
        // Submitting with feedback but no stars is refused with a dialog and the screen stays
        // open.
        assertTrue(dialogText().contains("Please rate your driver first"));
        assertFalse(rate.isFinishing());

        // The header option leaves without a result and without sending anything, so the server's
        // rating stays 0.0.
        tap(rate, R.id.rlHeaderTextOption);
        assertTrue(rate.isFinishing());
        assertNull(shadowOf(rate).getResultIntent());
        assertEquals(0.0, serverTask(job).get("rating"));
    }

    private RecyclerView openOrders(MultipleWorkflowActivity home) throws Exception {
        tap(home, R.id.tvAllOrders);
        return host.next().findViewById(R.id.rvAllTasks);
    }

    /** The order is done: its details are opened and offer the rating. */
    private TaskDetailsActivity ratingOffered(MultipleWorkflowActivity home, int job) throws Exception {
        // Finishing the order on the server is what makes its details offer a rating.
        host.server.state.markDone(job);
        TaskDetailsActivity details = openDetails(home, job);
        until("rating is offered", () -> details.findViewById(R.id.tvRate).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Opens the last row of the list: the drop of the only order. */
    private TaskDetailsActivity openDetails(MultipleWorkflowActivity home, int job) throws Exception {
        RecyclerView list = openOrders(home);
        until("the order is listed", () -> list.getAdapter().getItemCount() > 0);
        host.settle();
        // The last row is the drop: after a pickup in the parcel workflow, or the only row in the
        // shop workflow.
        tap(list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1));
        TaskDetailsActivity details = (TaskDetailsActivity) host.next();
        // Waiting for the job number confirms the details have loaded for this job.
        untilShown(details, "#" + job);
        return details;
    }

    private String rowAddress(RecyclerView list, int position) {
        // findViewByPosition returns null for rows not laid out, so the row is scrolled into view
        // and laid out first.
        list.scrollToPosition(position);
        host.settle();
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tvAddress)).getText().toString();
    }

    /**
     * A finger drags the list down from its top and lets go. The layout calls its refresh listener when its spinner's
     * animation ends, which Robolectric doesn't draw, so that last step is taken here.
     */
    private void pullToRefresh(SwipeRefreshLayout layout) {
        // Every event shares one down time; each move is stamped y milliseconds later, so the drag
        // lasts about a second.
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Thirty moves of 30 pixels carry the finger from near the top to 900 pixels down, well
        // past the distance that triggers a refresh.
        for (int y = 30; y <= 900; y += 30)
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        // The release must already have put the layout into its refreshing state before the
        // listener is called by reflection.
        assertTrue(layout.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** The orders list listens for refreshes only while it shows: once after a pause and resume, not at all once closed. */
    @Test
    public void ordersListListensForRefreshOnlyWhileShown() throws Exception {
        tap(home(), R.id.tvAllOrders);
        // The tapped screen is rebuilt from its start intent under a controller so its lifecycle
        // can be stepped by hand.
        ActivityController<AllTasksActivity> orders = Robolectric.buildActivity(AllTasksActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        orders.pause().resume();
        // A pause and resume must leave exactly one registration, not a second one added on
        // resume.
        assertEquals(1, refreshReceivers(orders.get()));
        orders.pause().stop().destroy();
        assertEquals(0, refreshReceivers(orders.get()));
    }

    private int refreshReceivers(AllTasksActivity orders) {
        // LocalBroadcastManager keeps its registrations in a private map keyed by receiver; a
        // missing entry means none, counted as 0.
        Map<BroadcastReceiver, List<?>> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(host.app), "mReceivers");
        List<?> records = receivers.get(ReflectionHelpers.getField(orders, "mMessageReceiver"));
        return records == null ? 0 : records.size();
    }

    @Test
    public void detailsArrivingAfterTheScreenClosedAreLeftUnshown() throws Exception {
        home();
        int job = createOrder(101, "1 Allen Avenue, Ikeja");
        // The screen is created and destroyed while the server state's monitor is held, so server
        // code that locks the same object can only answer after the screen is gone.
        synchronized (host.server.state) {
            ActivityController<TaskDetailsActivity> details = Robolectric.buildActivity(TaskDetailsActivity.class,
                    new Intent(host.app, TaskDetailsActivity.class).putExtra("job_id", job)).setup();
            details.pause().stop().destroy();
        }
        // About twenty rounds of one second of real time and two seconds of app clock let the late
        // answer arrive; the test passes if handling it throws nothing.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
