/*
 * Drives the payment-method and wallet screens end to end against the test server. Each test signs
 * a user in, opens a screen from the side menu of MultipleWorkflowActivity, acts on it and asserts
 * on its visible texts, and sometimes on what the server keeps. Card payments go through
 * payByCard, which fills in the card screen and passes its result to the top-up screen. The static
 * State.cardGatewayPaid flag decides whether that payment goes through. Tests that set it clear it
 * in a finally block, because it outlives the test.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mivalio.JobTestBase;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.standin.State;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.mivalio.host.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Payment methods, promos and saved cards (side menu), and the wallet. A tall screen shows whole lists. */
@Config(qualifiers = "w360dp-h1000dp")
public class PaymentMethodsAndWalletTest extends JobTestBase {

    @Test
    public void promoIsAddedAndSavedCardViewedAndDeleted() throws Exception {
        UserData user = signIn("ada@example.com", "secret12");
        addCardOnTheWebPage(user, "4242424242424242");
        start();
        tap(follow(MultipleWorkflowActivity.class), R.id.tvPaymentMethod);
        PaymentMethodActivity payments = follow(PaymentMethodActivity.class);
        // Cards arrive after the screen opens, so the test waits up to five seconds for the saved
        // card's last four digits before it checks the fixed options.
        assertTrue(host.waitFor(() -> texts(payments).contains("4242"), 5000));
        assertTrue(texts(payments).containsAll(List.of("Continue with cash", "Continue with wallet", "WELCOME10")));

        tap(payments, R.id.tvAddAnotherPromo);
        Dialog promo = ShadowDialog.getLatestDialog();
        ((TextView) promo.findViewById(R.id.etDialogInput)).setText("FLAT300");
        promo.findViewById(R.id.tvDialogSubmit).performClick();
        // settle lets the promo request finish and the list redraw before FLAT300 is looked for.
        host.settle();
        assertTrue(texts(payments).contains("FLAT300"));

        // The card row is found by its text rather than its position, because the list also holds
        // the cash, wallet and promo rows.
        tapRow(payments.findViewById(R.id.rvPaymentCardList), "4242");
        ViewCardActivity card = follow(ViewCardActivity.class);
        assertTrue(texts(card).contains("Card ending with 4242"));
        tap(card, R.id.btnDeleteCard);
        // Deleting asks for confirmation, and clicking the positive option of the latest dialog
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive).performClick();
        host.settle();
        assertTrue(card.isFinishing());
        // The payments screen is resumed by hand, as the system would do when the card screen
        // closes. Only then is the list expected to lose the deleted card while the cash option
        // stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(payments);
        host.settle();
        assertFalse(texts(payments).contains("4242"));
        assertTrue(texts(payments).contains("Continue with cash"));
    }

    @Test
    public void walletIsActivatedAndToppedUpByCard() throws Exception {
        signIn("chi@example.com", "secret12");
        start();
        tap(follow(MultipleWorkflowActivity.class), R.id.tvWallet);
        CustomerWalletActivity wallet = follow(CustomerWalletActivity.class);
        assertTrue(texts(wallet).contains("Your wallet is not active. Turn it on with the switch above."));
        ((CompoundButton) wallet.findViewById(R.id.sc_header_option)).setChecked(true);
        host.settle();
        assertTrue(texts(wallet).containsAll(List.of("0.0", "No transactions in this week")));

        tap(wallet, R.id.tvAddMoney);
        AddWalletMoneyActivity addMoney = follow(AddWalletMoneyActivity.class);
        // With the flag set, the card payment succeeds. The finally block clears it so later tests
        // see declines again.
        State.cardGatewayPaid = true;
        try {
            payByCard(addMoney, "500");
        } finally {
            State.cardGatewayPaid = false;
        }
        // Paying leads to a fresh wallet screen, which must show the new balance, the credit row
        // and its remark.
        CustomerWalletActivity updated = follow(CustomerWalletActivity.class);
        assertTrue(texts(updated).containsAll(List.of("500.0", "+500.0", "REMARK : Added by card")));
    }

    @Test
    public void walletTransactionsByWeekAndPage() throws Exception {
        UserData user = signIn("ada@example.com", "secret12");
        // Twenty-one rides give one more transaction than the first page holds, so the test can
        // check paging.
        for (int i = 0; i < 21; i++) {
            Map<String, String> ride = new HashMap<>();
            ride.put("access_token", user.getData().getVendorDetails().getAppAccessToken());
            ride.put("form_id", "101");
            ride.put("job_pickup_address", "12 Marina Road, Lagos Island, Lagos");
            ride.put("job_pickup_latitude", "6.4541");
            ride.put("job_pickup_longitude", "3.3947");
            ride.put("payment_method", "2147483648");
            ride.put("amount", "10");
            // Each booking must be accepted, because a refused one would leave fewer rows and
            // throw off the counts below.
            assertEquals(200, RestClient.getApiInterface(host.app).createBookingTaxi(ride).execute().body().getStatus());
        }
        start();
        tap(follow(MultipleWorkflowActivity.class), R.id.tvWallet);
        CustomerWalletActivity wallet = follow(CustomerWalletActivity.class);
        RecyclerView list = wallet.findViewById(R.id.rv_TransactionHistory);
        // Only the first page of 20 rows is loaded at first. The asserted 4763.75 equals 5000 less
        // 21 × 11.25, matching the 5000.0 start asserted in
        // topUpBelowTheMinimumOrUnpaidLeavesTheBalance with one -11.25 row per ride.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(texts(wallet).containsAll(List.of("4763.75", "-11.25")));
        // Scrolls in 10-pixel steps, running the main looper after each, until the next page
        // arrives or 500 steps pass. The bound keeps the loop from running forever if the page
        // never loads.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 20; i++) {
            list.scrollBy(0, 10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The 22 rows are the 21 rides plus the opening balance row, which sits at position 21.
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 22, 5000));
        list.scrollToPosition(21);
        host.settle();
        assertTrue(texts(wallet).contains("REMARK : Opening balance"));

        // The previous week holds none of the rides, and going forward again reloads the current
        // week's first page of 20.
        tap(wallet, R.id.tv_PreWeek);
        assertTrue(texts(wallet).contains("No transactions in this week"));
        tap(wallet, R.id.tv_NextWeek);
        assertEquals(20, list.getAdapter().getItemCount());
        assertFalse(texts(wallet).contains("No transactions in this week"));
    }

    @Test
    public void topUpBelowTheMinimumOrUnpaidLeavesTheBalance() throws Exception {
        signIn("ada@example.com", "secret12");
        start();
        tap(follow(MultipleWorkflowActivity.class), R.id.tvWallet);
        CustomerWalletActivity wallet = follow(CustomerWalletActivity.class);
        assertTrue(texts(wallet).contains("5000.0"));
        tap(wallet, R.id.tvAddMoney);
        AddWalletMoneyActivity addMoney = follow(AddWalletMoneyActivity.class);

        // 50 is below the minimum, so the screen shows the message and opens nothing, as
        // host.next() returning null confirms.
        type(addMoney, R.id.metWalletAddMoneyAmount, "50");
        tap(addMoney, R.id.tvConfirm);
        assertTrue(texts(addMoney).contains("Minimum amount to add is ₦100"));
        assertNull(host.next());

        // The gateway flag is off here, so the card is declined. The card screen stays open,
        // nothing else opens, and the server balance is still 5000.0.
        PaystackActivity card = payByCard(addMoney, "500");
        assertFalse(card.isFinishing());
        assertTrue(texts(card).contains("The card was declined. Nothing was charged."));
        assertNull(host.next());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        // The balance is read straight from the server's wallet call rather than from the screen.
        assertEquals(5000.0, ((Map<?, ?>) RestClient.getApiInterface(host.app).getCustomerWallet(params).execute().body().data).get("wallet_balance"));
    }

    @Test
    public void paymentOptionsAreListedOnceWhenTheCardsCannotBeFetched() throws Exception {
        signIn("ada@example.com", "secret12");
        start();
        MultipleWorkflowActivity offerings = follow(MultipleWorkflowActivity.class);
        // Stopping the server before the tap makes the card fetch fail.
        host.server.stop();
        tap(offerings, R.id.tvPaymentMethod);
        PaymentMethodActivity payments = follow(PaymentMethodActivity.class);
        // Exactly three rows means the failed fetch did not add the fixed options a second time.
        assertEquals(3, ((RecyclerView) payments.findViewById(R.id.rvPaymentCardList)).getAdapter().getItemCount());
    }

    @Test
    public void topUpWithNoMinimumSetGoesToTheCardAndACreditRefusedAfterPayingShows() throws Exception {
        UserData user = signIn("ada@example.com", "secret12");
        // Removing the minimum_amount option lets 50 through the local check. The screen is
        // launched directly with this edited user in its extras.
        user.getData().getUserOptions().getItems().removeIf(item -> item.getLabel().equals("minimum_amount"));
        AddWalletMoneyActivity addMoney = host.launch(AddWalletMoneyActivity.class, new Intent(host.app, AddWalletMoneyActivity.class)
                .putExtra(UserData.class.getName(), user).putExtra("payment_method", "4294967296"));
        State.cardGatewayPaid = true;
        try {
            // The payment succeeds and the card screen finishes, yet the alert then reports the
            // amount as too small, so the credit is refused after paying.
            assertTrue(payByCard(addMoney, "50").isFinishing());
        } finally {
            State.cardGatewayPaid = false;
        }
        // alert() is also passed as the failure message, so a mismatch shows the actual text.
        assertTrue(alert(), alert().startsWith("The amount must be more than"));
    }

    /** Types the amount, confirms, pays on the card screen and hands its result back, as the system does. */
    private PaystackActivity payByCard(AddWalletMoneyActivity addMoney, String amount) throws Exception {
        type(addMoney, R.id.metWalletAddMoneyAmount, amount);
        tap(addMoney, R.id.tvConfirm);
        PaystackActivity card = follow(PaystackActivity.class);
        type(card, R.id.etCardNumber, "4242424242424242");
        type(card, R.id.etCardExpiryMonth, "12");
        // The expiry year is written in two digits, two years past the current year, so the card
        // is not expired.
        type(card, R.id.etCardExpiryYear, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
        type(card, R.id.etCardCvv, "123");
        tap(card, R.id.btnPay);
        // The result of the wait is ignored: a declined card keeps its screen open, and the caller
        // checks for that.
        host.waitFor(card::isFinishing, 5000);
        if (card.isFinishing()) {
            // Only a finished card screen has a result to deliver. For a declined card, nothing is
            // passed back and the top-up screen is left as it was.
            Shadows.shadowOf(addMoney).receiveResult(card.getIntent(), Shadows.shadowOf(card).getResultCode(),
                    Shadows.shadowOf(card).getResultIntent());
            host.settle();
        }
        return card;
    }

    /**
     * Looks only at attached children, so the row must be on screen, which the tall-screen
     * qualifier allows. Throws if no row shows the text.
     */
    private void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowTexts(list.getChildAt(i)).contains(text)) {
                // A second of main-looper time runs before the click, so queued work is done
                // first.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                list.getChildAt(i).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line. Views that
     * are neither a TextView nor a ViewGroup add nothing.
     */
    private static String rowTexts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            out.append(rowTexts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Saves a card through the stand-in's add-card page, as a person fills it in the web view. */
    private void addCardOnTheWebPage(UserData user, String number) throws Exception {
        // Posts the card form straight to the server's save address, so the card exists before the
        // app starts.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.url() + "add_cards_view/save").openConnection();
        connection.setDoOutput(true);
        // Here the expiry year has four digits and is set two years ahead.
        String form = "access_token=" + user.getData().getVendorDetails().getAppAccessToken() + "&card_number=" + number
                + "&expiry_month=12&expiry_year=" + (Calendar.getInstance().get(Calendar.YEAR) + 2) + "&cvv=123";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before a screen opens.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
