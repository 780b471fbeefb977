/*
 * Pays for a filled delivery task on the payment screen, pays dues owed at sign-in, and runs the
 * card gateway and card authentication pages, each test from a fresh sign-in. Most tests go
 * through filledTask, which saves two places, picks the first offering, and fills pickup, drop,
 * start time and package description before paymentScreen opens the bill. Screens are followed
 * with follow, and results from child screens are handed back with result, which requires the
 * child to have finished first. Outcomes are read back from the server through the app's own API
 * calls: wallet balance, order count and pending dues. State.cardGatewayPaid decides whether
 * gateway and authentication pages report success; tests that set it reset it in finally.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivalio.JobTestBase;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.host.Host;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.standin.State;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Paying for a task, pending dues at sign-in, and the card gateway and card authentication, each run from the start. */
public class PaymentJobsTest extends JobTestBase {

    @Test
    public void taskIsPaidWithPromoTipAndWallet() throws Exception {
        signIn("ada@example.com", "secret12");
        MakePaymentActivity pay = paymentScreen(filledTask());
        // Taxes on a subtotal of 1382.99: 5% is 69.1495, shown 69.15; 7.5% is 103.72425, shown
        // 103.72; 1382.99 + 69.15 + 103.72 = 1555.86.
        assertShows(pay, "Subtotal", "₦1382.99", "Service Tax 5%", "₦69.15", "VAT 7.5%", "₦103.72", "Pay ₦1555.86");
        // Promo rows only exist once the list has been measured and laid out.
        layout(pay);
        tap(((ViewGroup) pay.findViewById(R.id.promosRV)).getChildAt(0));
        // The promo takes 10%, 138.30, off the subtotal and the taxes are taken on what remains:
        // 1244.69 + 62.23 + 93.35 = 1400.27.
        assertShows(pay, "WELCOME10", "- ₦138.30", "Pay ₦1400.27");
        layout(pay);
        View chosen = ((ViewGroup) pay.findViewById(R.id.promosRV)).getChildAt(0);
        // The chosen promo's code and description must start at the row's left padding.
        assertEquals(chosen.getPaddingLeft(), chosen.findViewById(R.id.tvPromoCode).getLeft());
        assertEquals(chosen.getPaddingLeft(), chosen.findViewById(R.id.tvPromoDescription).getLeft());
        enter(pay, R.id.tvAddAnotherPromo, "FLAT300");
        // FLAT300 replaces the first promo instead of adding to it: 1082.99 + 54.15 + 81.22 =
        // 1218.36.
        assertShows(pay, "FLAT300", "- ₦300.00", "Pay ₦1218.36");
        click(pay, R.id.tvTip2);
        // The tip is added after taxes: 1218.36 + 200 = 1418.36.
        assertShows(pay, "₦200.00", "Pay ₦1418.36");
        enter(pay, R.id.tvAddTip, "250");
        // A typed tip replaces the chosen one, giving 1218.36 + 250 rather than + 450.
        assertShows(pay, "₦250.00", "Pay ₦1468.36");
        click(pay, R.id.tvBillHeader);
        assertEquals("₦1468.36", ((TextView) pay.findViewById(R.id.tvBillAction)).getText().toString());
        assertShows(pay, "₦1555.9");

        tap(paymentRow(pay, "Continue with wallet"));
        click(pay, R.id.tvAmountPrice);
        assertTrue(texts(dialog()).contains("Are you sure you want to book this delivery?"));
        tap(dialog().findViewById(R.id.tvOptionsPositive));
        assertShows(follow(CheckOutActivity.class), "Delivery created successfully");
        // The wallet is charged exactly the final amount payable, tip included, out of a balance
        // of 5000.
        assertEquals(5000 - 1468.36, walletBalance(), 0.001);
        assertEquals(1, orders());
    }

    @Test
    public void repeatingTaskIsPaidInCash() throws Exception {
        MakePaymentActivity pay = repeatingTaskPayment();
        tap(paymentRow(pay, "Continue with cash"));
        // Dismisses the alert that choosing cash brings up before the booking can go ahead.
        tap(dialog().findViewById(R.id.tvAlertButton));
        click(pay, R.id.tvAmountPrice);
        tap(dialog().findViewById(R.id.tvOptionsPositive));
        List<String> home = Host.texts(follow(CheckOutActivity.class));
        assertTrue(home.toString(), home.stream().anyMatch(text -> text.startsWith("Repeats daily: 3 times from ")));
        // Paying in cash leaves the wallet untouched.
        assertEquals(5000, walletBalance(), 0.001);
        assertEquals(1, orders());
    }

    @Test
    public void pendingDuesArePaidAtSignIn() throws Exception {
        signIn("bola@example.com", "secret12");
        saveCard();
        start();
        MakePaymentActivity pay = follow(MakePaymentActivity.class);
        // Bola's dues open the payment screen at sign-in with the saved card ending 4242 already
        // offered.
        assertShows(pay, "₦350.00", "4242", "Pay ₦350.00");
        click(pay, R.id.tvAmountPrice);
        tap(dialog().findViewById(R.id.tvOptionsPositive));
        StripeWebviewActivity authentication = follow(StripeWebviewActivity.class);
        // Lets the authentication page report success; reset in finally so later tests start with
        // it false.
        State.cardGatewayPaid = true;
        try {
            browse(pay, authentication);
        } finally {
            State.cardGatewayPaid = false;
        }
        follow(MultipleWorkflowActivity.class);
        // A fresh login must report no dues left.
        assertEquals(0, login("bola@example.com").getAsJsonObject("vendor_details").get("pending_amount").getAsDouble(), 0);
    }

    @Test
    public void cardChargeAndCardAuthenticationEndUnpaid() throws Exception {
        signIn("ada@example.com", "secret12");
        saveCard();
        MakePaymentActivity pay = paymentScreen(filledTask());
        tap(paymentRow(pay, "Card"));
        click(pay, R.id.tvAmountPrice);
        PaystackActivity card = follow(PaystackActivity.class);
        assertShows(card, "ada@example.com", "Pay ₦1555.0");
        type(card, R.id.etCardNumber, "4084084084084081");
        type(card, R.id.etCardExpiryMonth, "12");
        type(card, R.id.etCardExpiryYear, "40");
        type(card, R.id.etCardCvv, "408");
        click(card, R.id.btnPay);
        // The gateway refuses while cardGatewayPaid is false; up to 15 seconds are allowed for its
        // dialog.
        assertTrue(host.waitFor(() -> dialog() != null && dialog().isShowing() && texts(dialog()).contains("The payment was not completed. Nothing was charged."), 15000));
        // The card form stays visible after the refusal.
        assertTrue(card.findViewById(R.id.llContent).isShown());
        click(card, R.id.btnCancel);
        result(pay, card);

        tap(paymentRow(pay, "4242"));
        click(pay, R.id.tvAmountPrice);
        tap(dialog().findViewById(R.id.tvOptionsPositive));
        // With the flag still false, authenticating the saved card fails.
        browse(pay, follow(StripeWebviewActivity.class));
        assertShows(pay, "Card authentication failed", "Pay ₦1555.86");
        assertFalse(pay.isFinishing());
        // A failed payment opens no new screen, creates no order and charges nothing.
        assertNull(host.next());
        assertEquals(0, orders());
        assertEquals(5000, walletBalance(), 0.001);
    }

    @Test
    public void invalidPromoTextTipAndLowWalletAreRefused() throws Exception {
        signIn("ada@example.com", "secret12");
        MakePaymentActivity pay = paymentScreen(filledTask());
        enter(pay, R.id.tvAddAnotherPromo, "NOPE");
        assertTrue(texts(dialog()).contains("This promo code is not valid"));
        tap(dialog().findViewById(R.id.tvAlertButton));
        assertShows(pay, "Pay ₦1555.86");

        click(pay, R.id.tvAddTip);
        Dialog tip = dialog();
        ((TextView) tip.findViewById(R.id.etDialogInput)).setText("ten");
        tap(tip.findViewById(R.id.tvDialogSubmit));
        assertTrue(tip.isShowing());
        assertEquals("Please enter a valid amount", String.valueOf(((EditText) tip.findViewById(R.id.etDialogInput)).getError()));
        ((TextView) tip.findViewById(R.id.etDialogInput)).setText("4000");
        tap(tip.findViewById(R.id.tvDialogSubmit));
        // A 4000 tip raises 1555.86 to 5555.86, beyond the 5000 wallet balance.
        assertShows(pay, "Pay ₦5555.86");

        tap(paymentRow(pay, "Continue with wallet"));
        click(pay, R.id.tvAmountPrice);
        tap(dialog().findViewById(R.id.tvOptionsPositive));
        // The booking is refused for low balance, and nothing changes on the server.
        assertTrue(texts(dialog()).contains("Your wallet balance is too low for this payment"));
        assertNull(host.next());
        assertEquals(0, orders());
        assertEquals(5000, walletBalance(), 0.001);
    }

    @Test
    public void repeatingTaskIsPaidByCard() throws Exception {
        MakePaymentActivity pay = repeatingTaskPayment();
        tap(paymentRow(pay, "Card"));
        click(pay, R.id.tvAmountPrice);
        PaystackActivity card = follow(PaystackActivity.class);
        type(card, R.id.etCardNumber, "4084084084084081");
        type(card, R.id.etCardExpiryMonth, "12");
        type(card, R.id.etCardExpiryYear, "40");
        type(card, R.id.etCardCvv, "408");
        // The gateway reports success only while the card is paid, then the card screen finishes
        // on its own.
        State.cardGatewayPaid = true;
        try {
            click(card, R.id.btnPay);
            assertTrue(host.waitFor(card::isFinishing, 15000));
        } finally {
            State.cardGatewayPaid = false;
        }
        result(pay, card);
        List<String> home = Host.texts(follow(CheckOutActivity.class));
        assertTrue(home.toString(), home.stream().anyMatch(text -> text.startsWith("Repeats daily: 3 times from ")));
    }

    /** Starts the app for the signed-in user, chooses the parcel offering and fills a delivery between two saved places. */
    private CheckOutActivity filledTask() throws Exception {
        addPlace("Lagos Island Market, 12 Marina Road", 6.4541, 3.3947, "Ada Obi", "8012345678");
        addPlace("Yaba Tech Hub, 294 Herbert Macaulay Way", 6.5095, 3.3711, "Tunde Ade", "8031112222");
        start();
        Activity offerings = follow(MultipleWorkflowActivity.class);
        // Taps the first offering in the decor view's view order.
        tap(views(offerings.getWindow().getDecorView(), R.id.rlCategoryImageView).get(0));
        CheckOutActivity checkout = follow(CheckOutActivity.class);
        // The pickup takes saved place row 0 and the delivery row 1, in the order they were added
        // above.
        pickPlace(checkout, ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0), 0);
        pickPlace(checkout, ((ViewGroup) checkout.findViewById(R.id.llDeliveryTaskList)).getChildAt(0), 1);
        View pickup = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        // Unticking order-now exposes the start time, set to ten in the morning tomorrow.
        tap(pickup.findViewById(R.id.cbOrderNow));
        tap(pickup.findViewById(R.id.etStartDateTime));
        pickDateTime(tomorrowAt(10, 0));
        // The package description field is found by its hint and filled.
        for (View view : views(checkout.getWindow().getDecorView(), -1))
            if (view instanceof EditText && "Package description".equals(String.valueOf(((EditText) view).getHint())))
                ((EditText) view).setText("Documents");
        return checkout;
    }

    /** Ada's filled task set to repeat daily three times, on its payment screen. */
    private MakePaymentActivity repeatingTaskPayment() throws Exception {
        signIn("ada@example.com", "secret12");
        CheckOutActivity checkout = filledTask();
        // Three daily occurrences are set on the repeat screen and handed back before paying.
        click(checkout, R.id.rlRepeatTask);
        RepeatTaskActivity repeat = follow(RepeatTaskActivity.class);
        type(repeat, R.id.etOccurrences, "3");
        click(repeat, R.id.tvDone);
        result(checkout, repeat);
        return paymentScreen(checkout);
    }

    private MakePaymentActivity paymentScreen(CheckOutActivity checkout) throws Exception {
        click(checkout, R.id.tvProceedToPay);
        return follow(MakePaymentActivity.class);
    }

    private void pickPlace(Activity checkout, View card, int row) throws Exception {
        tap(card.findViewById(R.id.etTaskDetailsAddress));
        Activity places = follow(FavLocationActivity.class);
        tap(((ViewGroup) places.findViewById(R.id.llFavLocations)).getChildAt(row));
        result(checkout, places);
    }

    /** Types into the input dialog that the given view opens and submits it. */
    private void enter(Activity activity, int opener, String text) {
        click(activity, opener);
        ((TextView) dialog().findViewById(R.id.etDialogInput)).setText(text);
        tap(dialog().findViewById(R.id.tvDialogSubmit));
    }

    /** The payment option row showing the given text. */
    private View paymentRow(Activity pay, String text) {
        layout(pay);
        // Each payment option row is the view with the add-card row id; the first whose name
        // matches wins, else the test fails.
        for (View row : views(pay.findViewById(R.id.rvPaymentCardList), R.id.rlAddCard))
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(text)) return row;
        throw new AssertionError("no payment option " + text);
    }

    /** Acts as the browser of a web page screen: opens its page, follows the page's link and hands that address to the screen. */
    private void browse(Activity parent, Activity page) throws Exception {
        // The first WebView in the page screen's view order is the one driven.
        WebView webView = (WebView) views(page.getWindow().getDecorView(), -1).stream().filter(v -> v instanceof WebView).findFirst().get();
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        // The page's HTML is fetched over HTTP and must contain a link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(get(url));
        assertTrue(link.find());
        pause();
        // The link is unescaped from &amp; and resolved against the page's address, then offered
        // to the screen's WebViewClient as a browser would on navigation.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, URI.create(url).resolve(link.group(1).replace("&amp;", "&")).toString());
        result(parent, page);
    }

    /** Hands the result of a screen that has finished back to the screen that started it. */
    private void result(Activity parent, Activity child) {
        // The child must already be finishing, since only then are its result code and intent
        // final.
        assertTrue(child.isFinishing());
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        host.settle();
    }

    private void addPlace(String address, double latitude, double longitude, String name, String phone) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        params.put("address", address);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("location_type", "2");
        params.put("name", name);
        params.put("phone", phone);
        assertEquals(200, RestClient.getApiInterface(host.app).addFavLocation(params).execute().body().getStatus());
    }

    /** Saves a card as the add-card page's form does. */
    private void saveCard() throws Exception {
        // Posts the add-card form's fields, form-encoded, to the server's save address; the
        // response must contain success.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.url() + "add_cards_view/save").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("access_token=" + Dependencies.getAccessToken(host.app)
                    + "&card_number=4242424242424242&expiry_month=12&expiry_year=2040&cvv=123").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(read(connection.getInputStream()).contains("success"));
    }

    private static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) throws IOException {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream one token, so one next() returns all of it.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private com.google.gson.JsonObject login(String email) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", "secret12");
        return data(RestClient.getApiInterface(host.app).login(params).execute().body()).getAsJsonObject();
    }

    private double walletBalance() throws Exception {
        return data(RestClient.getApiInterface(host.app).getCustomerWallet(token()).execute().body()).getAsJsonObject().get("wallet_balance").getAsDouble();
    }

    private int orders() throws Exception {
        BaseModel body = RestClient.getApiInterface(host.app).getAllTasks(token()).execute().body();
        // A status other than 200 is counted as no orders.
        return body.getStatus() == 200 ? data(body).getAsJsonArray().size() : 0;
    }

    private Map<String, String> token() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        return params;
    }

    private static com.google.gson.JsonElement data(BaseModel body) {
        // Gson turns the untyped data field into a JSON tree so fields can be read by name.
        return new com.google.gson.Gson().toJsonTree(body.data);
    }

    private static void assertShows(Activity activity, String... texts) {
        List<String> shown = Host.texts(activity);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 480-pixel width and at most 4000 pixels of height give RecyclerViews room to
        // bind their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
    }

    private void pause() {
        // One second of app clock passes, so delayed work runs and the next tap is not taken as a
        // double tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(View view) {
        pause();
        view.performClick();
        host.settle();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        for (View view : views(dialog.getWindow().getDecorView(), -1))
            if (view instanceof TextView && view.isShown()) out.add(String.valueOf(((TextView) view).getText()));
        return out;
    }

    private static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        // An id of -1 matches every view; each root is listed before its children, depth first.
        if (id == -1 || root.getId() == id) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return out;
    }
}
