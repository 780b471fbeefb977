/*
 * Covers where the app goes at launch: for a new user, a saved access token, a guest and a token
 * the server rejects. Each test sets saved state through Dependencies or the REST client before
 * calling start(), then checks the screen that opens, so the saved token decides the route.
 */
package com.mivalio.activity;

import android.view.View;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.retrofit2.RestClient;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartUpTest extends AccountTestBase {

    @Test
    public void newUserReachesTheEmailScreen() throws Exception {
        CheckEmailActivity screen = emailScreen();
        // Launch must already have fetched and stored a push token, so the saved token can't be
        // empty.
        assertFalse("push token", Dependencies.getDeviceToken(host.app).isEmpty());
        assertTrue("app configuration", AppConfig.getConfig(host.app).isGuestLogin());
        // The country look-up result reaches the e-mail screen as two intent extras, country and
        // continent code.
        assertEquals("country look-up", "NG", screen.getIntent().getStringExtra("country_code"));
        assertEquals("AF", screen.getIntent().getStringExtra("continent_code"));
        // The guest option is visible because the configuration checked above allows guest login.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvGuestLogin).getVisibility());
    }

    @Test
    public void savedAccessTokenLogsInAndRoutesToTheOfferings() throws Exception {
        // Signing in saves the access token, so the following start() skips the e-mail screen.
        signIn("ada@example.com", "secret12");
        start();
        follow(MultipleWorkflowActivity.class);
        // The stored user data must belong to the account signed in above.
        assertEquals("ada@example.com", Dependencies.getUserData(host.app).getData().getVendorDetails().getEmail());
    }

    @Test
    public void guestSignsUpFromTheEmailScreen() throws Exception {
        CheckEmailActivity screen = emailScreen();
        // Tapping guest login creates an account whose e-mail starts with "guest" and sets the
        // app's guest flag.
        tap(screen, R.id.tvGuestLogin);
        follow(MultipleWorkflowActivity.class);
        assertTrue(Dependencies.isGuestLogin(host.app));
        assertTrue(Dependencies.getUserData(host.app).getData().getVendorDetails().getEmail().startsWith("guest"));
    }

    /** Pending dues route to payment, an unverified phone to the OTP screen. */
    @Test
    public void routesOfTheSavedToken() throws Exception {
        signIn("bola@example.com", "secret12");
        start();
        // This account has dues pending, so its saved token routes to payment.
        assertEquals(MakePaymentActivity.class.getName(), opened());

        Map<String, String> params = new HashMap<>();
        params.put("email", "chidi@example.com");
        params.put("password", "secret12");
        params.put("phone_no", "+2348011122233");
        // A fresh sign-up with a phone number gives an account whose phone is not yet verified;
        // its token is saved by hand so the next start() uses it.
        BaseModel body = RestClient.getApiInterface(host.app).signup(params).execute().body();
        Dependencies.saveAccessToken(host.app, body.toResponseModel(Data.class).getAppAccessToken());
        start();
        assertEquals(OTPActivity.class.getName(), opened());
    }

    /** A saved token the server no longer knows asks for the e-mail, or signs a guest up again. */
    @Test
    public void unknownSavedTokenFallsBack() throws Exception {
        // A token the server does not know sends a regular user back to the e-mail screen.
        Dependencies.saveAccessToken(host.app, "gone");
        start();
        follow(CheckEmailActivity.class);

        // In guest mode the saved demo token is checked instead, and an unknown one makes the app
        // sign a new guest up.
        Dependencies.setGuestLogin(host.app, true);
        Dependencies.saveDemoAccessToken(host.app, "gone");
        start();
        follow(MultipleWorkflowActivity.class);
        // The rejected token must have been replaced by the new guest's token.
        assertFalse("gone".equals(Dependencies.getAccessToken(host.app)));
    }
}
