/*
 * Drives the e-mail screen reached from the launcher. A known address leads to sign-in and an
 * unknown one to sign-up, each opened with the typed address filled in. An empty or malformed
 * address shows its message and opens nothing, and the screen can also be opened directly with no
 * stored configuration.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.view.View;

import com.mivalio.R;
import com.mivalio.utility.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CheckEmailTest extends AccountTestBase {

    @Test
    public void knownAddressSignsInNewAddressSignsUp() throws Exception {
        CheckEmailActivity screen = emailScreen();
        continueWith(screen, "ada@example.com");
        SignInActivity signIn = follow(SignInActivity.class);
        assertEquals("ada@example.com", Utils.get(signIn.findViewById(R.id.email)));

        // The same e-mail screen is used again after sign-in opened, as if the user had come back
        // to it.
        continueWith(screen, "new.user@example.com");
        SignUpActivity signUp = follow(SignUpActivity.class);
        assertEquals("new.user@example.com", Utils.get(signUp.findViewById(R.id.email)));
    }

    @Test
    public void emptyOrMalformedAddressIsRefused() throws Exception {
        CheckEmailActivity screen = emailScreen();
        continueWith(screen, "");
        assertTrue(shows(screen, screen.getString(R.string.please_enter_your_email_address)));
        // The first snackbar must be gone before the next tap; otherwise the second message waits
        // in the queue and the check of it fails.
        untilNoMessage();
        continueWith(screen, "ada@example");
        assertTrue(shows(screen, screen.getString(R.string.invalid_email)));
        // Null means neither refused address asked for another screen.
        assertNull(opened());
    }

    /** Opened before any app configuration is stored, the screen shows without the guest sign-up. */
    @Test
    public void opensWithoutAStoredConfiguration() throws Exception {
        CheckEmailActivity screen = host.launch(CheckEmailActivity.class, new Intent(host.app, CheckEmailActivity.class));
        assertEquals(View.GONE, screen.findViewById(R.id.tvGuestLogin).getVisibility());
    }
}
