/*
 * Signs in from the e-mail screen and sends a password reset link. It also checks that empty or
 * wrong passwords and unknown or malformed addresses are refused while the screen stays open.
 */
package com.mivalio.activity;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AccountTestBase {

    /**
     * An existing address on the e-mail screen leads to the password screen.
     */
    private SignInActivity signInScreen(String email) throws Exception {
        CheckEmailActivity screen = emailScreen();
        continueWith(screen, email);
        return follow(SignInActivity.class);
    }

    @Test
    public void signInWithPassword() throws Exception {
        SignInActivity screen = signInScreen("ada@example.com");
        type(screen, R.id.password, "secret12");
        tap(screen, R.id.btnSignIn);
        follow(MultipleWorkflowActivity.class);
        // A stored access token is what shows the user is signed in.
        assertFalse(Dependencies.getAccessToken(host.app).isEmpty());
    }

    @Test
    public void forgotPasswordSendsALink() throws Exception {
        SignInActivity signIn = signInScreen("ada@example.com");
        tap(signIn, R.id.tvForgotPassword);
        ForgotPasswordActivity screen = follow(ForgotPasswordActivity.class);
        tap(screen, R.id.btnSendLink);
        assertEquals("We have sent a link to reset your password to ada@example.com", alert());
        answer(R.id.tvAlertButton);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordOrUnknownAddressShowsAnError() throws Exception {
        SignInActivity screen = signInScreen("ada@example.com");
        type(screen, R.id.password, "");
        tap(screen, R.id.btnSignIn);
        // An empty password is refused on the device with the required-field error.
        assertTrue(shows(screen, screen.getString(R.string.password_field_required)));
        type(screen, R.id.password, "wrong-one");
        tap(screen, R.id.btnSignIn);
        assertEquals("Incorrect e-mail or password", alert());
        // The server's refusal opens nothing and stores no token.
        assertNull(opened());
        assertTrue(Dependencies.getAccessToken(host.app).isEmpty());
        answer(R.id.tvAlertButton);

        // The address typed here is the one the reset screen sends, and the server refuses it.
        type(screen, R.id.email, "nobody@example.com");
        tap(screen, R.id.tvForgotPassword);
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        tap(forgot, R.id.btnSendLink);
        assertEquals("No account uses this e-mail", alert());
        answer(R.id.tvAlertButton);
        type(forgot, R.id.email, "nobody@");
        tap(forgot, R.id.btnSendLink);
        // A malformed address is refused on the device, and the screen stays open.
        assertTrue(shows(forgot, forgot.getString(R.string.enter_valid_email)));
        assertFalse(forgot.isFinishing());
    }
}
