/*
 * Signs new users up from the e-mail screen, covering reading the terms, picking a country code
 * and applying a referral code. It also covers recovery from refused addresses, bad codes, double
 * taps and a failing country look-up. Each test ends on the OTP screen unless its sign-up was
 * refused. Account data is read from the server's login call in account rather than from the
 * screen.
 */
package com.mivalio.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.retrofit2.RestClient;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AccountTestBase {

    @Test
    public void signUpWithReferralCodeAfterReadingTheTerms() throws Exception {
        SignUpActivity screen = signUpScreen();
        // The terms open in a web view, and the test checks its heading and loaded page.
        openTerms(screen);
        WebViewActivity terms = follow(WebViewActivity.class);
        assertEquals(screen.getString(R.string.terms_conditions),
                ((TextView) terms.findViewById(com.gokada.userapp.R.id.tvHeading)).getText().toString());
        assertTrue(Shadows.shadowOf((WebView) terms.findViewById(R.id.wvWebsite)).getLastLoadDataWithBaseURL().data
                .contains("Terms of service"));

        String referralCode = account("ada@example.com").getReferralCode();
        fill(screen, "chidi@example.com", referralCode);
        pickCountry(screen, "Ghana (+233)");
        signUp(screen);
        answer(R.id.tvSignUpButton);
        follow(OTPActivity.class);
        // With a valid referral code, the new user has 100 credits and the referrer 200.
        assertEquals(100, AppConfig.getCredits(host.app), 0);
        assertEquals(200, account("ada@example.com").getCredits(), 0);
        // The picked +233 is put before the typed 8011122233, giving +2338011122233.
        assertEquals("+2338011122233", account("chidi@example.com").getPhoneNo());
    }

    @Test
    public void refusedSignUpsStayAndABadReferralCodeIsSkipped() throws Exception {
        SignUpActivity screen = signUpScreen();
        // A malformed address is refused on the device before any request is made.
        fill(screen, "chidi@example", "");
        tap(screen, R.id.email_sign_up_button);
        assertTrue(shows(screen, screen.getString(R.string.invalid_email)));

        fill(screen, "ada@example.com", "");
        signUp(screen);
        // An address that already has an account is refused by the server, and nothing opens.
        assertEquals("This e-mail is already registered. Please sign in.", alert());
        assertNull(opened());

        answer(R.id.tvAlertButton);
        fill(screen, "chidi@example.com", "NOPE");
        signUp(screen);
        answer(R.id.tvSignUpButton);
        // A bad referral code brings up an alert, yet sign-up still goes on to the OTP screen.
        assertEquals("This referral code is not valid", alert());
        answer(R.id.tvAlertButton);
        follow(OTPActivity.class);
    }

    /** The sign-up screen of a new user whose device has a location fix. */
    private SignUpActivity signUpScreen() throws Exception {
        // A location fix at these coordinates is simulated before the screen opens. A new address
        // on the e-mail screen then leads to sign-up.
        Location lagos = new Location(LocationManager.GPS_PROVIDER);
        lagos.setLatitude(6.4541);
        lagos.setLongitude(3.3947);
        Shadows.shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lagos);
        CheckEmailActivity screen = emailScreen();
        continueWith(screen, "new.user@example.com");
        return follow(SignUpActivity.class);
    }

    private static void fill(SignUpActivity screen, String email, String referralCode) {
        type(screen, R.id.username, "Chidi Okafor");
        type(screen, R.id.email, email);
        type(screen, R.id.contact, "8011122233");
        type(screen, R.id.password, "secret12");
        type(screen, R.id.referral, referralCode);
    }

    /** Taps sign up and agrees to the first-run prompt. */
    private void signUp(SignUpActivity screen) {
        tap(screen, R.id.email_sign_up_button);
        answer(R.id.tvOptionsPositive);
    }

    private void pickCountry(SignUpActivity screen, String country) {
        tap(screen, R.id.rlCountryCode);
        // Clicks the matching item in the country dialog's list. If no item matches, nothing is
        // clicked.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (country.equals(list.getItemAtPosition(i))) Shadows.shadowOf(list).performItemClick(i);
        }
        host.settle();
    }

    private void openTerms(SignUpActivity screen) {
        TextView text = screen.findViewById(R.id.tvPrivacyPolicy);
        // The clock moves ahead a second before the first clickable span of the text is clicked to
        // open the terms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        host.settle();
    }

    /** The account as the server keeps it, read through the app's login call. */
    private VendorDetails account(String email) throws Exception {
        // Signs in with the fixed password secret12, so it only works for accounts made with that
        // password, as every account in these tests is.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", "secret12");
        BaseModel body = RestClient.getApiInterface(host.app).login(params).execute().body();
        return body.toResponseModel(Data.class).getVendorDetails();
    }

    /** A quick second tap after a refusal leaves the button usable; with the country look-up down, sign-up goes on. */
    @Test
    public void quickSecondTapAndCountryLookUpDownDoNotStopSignUp() throws Exception {
        // The country look-up route throws, so the look-up fails for the whole test.
        host.server.route("requestCountryCodeGeoIP2", r -> {
            throw new IOException("the look-up can't be reached");
        });
        SignUpActivity screen = signUpScreen();
        fill(screen, "chidi@example", "");
        tap(screen, R.id.email_sign_up_button);
        // The second click comes straight after the first with no clock advance, and the button
        // must still be enabled after the refusal.
        screen.findViewById(R.id.email_sign_up_button).performClick();
        host.settle();
        assertTrue(screen.findViewById(R.id.email_sign_up_button).isEnabled());

        fill(screen, "chidi@example.com", "");
        // With a valid address, sign-up still reaches the OTP screen despite the failed look-up.
        signUp(screen);
        answer(R.id.tvSignUpButton);
        follow(OTPActivity.class);
    }
}
