/*
 * Drives social sign-in from the e-mail screen without reaching any provider's server. Tapping a
 * provider row must start that SDK's own screen, and the test then hands the activity the result
 * the SDK would give back. For Facebook it calls onSocialLogin directly with login data; for
 * Google it builds an account and delivers it as an activity result. Each step checks which screen
 * the app opens next, so the calls must follow start() in this order.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.mivalio.R;
import com.mivalio.socialLogin.facebook.FacebookLoginData;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Social sign-in from the point where the Facebook or Google SDK hands back its result (their servers can't be had). */
public class SocialSignInTest extends AccountTestBase {

    @Test
    public void facebookSendsANewUserToAPrefilledSignUpAndAKnownOneToTheOfferings() throws Exception {
        start();
        CheckEmailActivity checkEmail = next(CheckEmailActivity.class);
        tap(checkEmail, R.id.rlFacebook);
        // The tap only has to start the SDK's screen, whose intent is read from the application's
        // queue of started activities.
        assertEquals(FacebookActivity.class.getName(), Shadows.shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        checkEmail.onSocialLogin(1, new FacebookLoginData("fb-77", "Chidi", "Eze", "chidi@example.com"));
        SignUpActivity signUp = next(SignUpActivity.class);
        // The name field joins first and last name with a space.
        assertEquals("Chidi Eze", text(signUp, R.id.username));
        assertEquals("chidi@example.com", text(signUp, R.id.email));
        // A social sign-up is expected to need no password: the e-mail can't be edited and the
        // password row is not shown.
        assertFalse(signUp.findViewById(R.id.email).isEnabled());
        assertFalse(signUp.findViewById(R.id.rlPassword).isShown());

        // A second login on the same screen with other data must lead to the offerings screen
        // instead, as for an account the server already has.
        checkEmail.onSocialLogin(1, new FacebookLoginData("fb-88", "Ada", "Obi", "ada@example.com"));
        next(MultipleWorkflowActivity.class);
    }

    @Test
    public void googleSignsInAKnownUserWithDuesToThePayment() throws Exception {
        start();
        CheckEmailActivity checkEmail = next(CheckEmailActivity.class);
        tap(checkEmail, R.id.rlGoogle);
        // The sign-in intent is kept because receiveResult pairs the result with the request it
        // answers.
        Intent signInIntent = Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signInIntent.getComponent().getClassName());
        // The account as Google's sign-in screen hands it back (built from the SDK's own JSON form of an account).
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"bola@example.com\","
                + "\"displayName\":\"Bola Ade\",\"obfuscatedIdentifier\":\"g-42\",\"expirationTime\":4102444800,\"grantedScopes\":[]}");
        // A success status makes the sign-in count as completed, so the account in the other extra
        // is used.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers the result with RESULT_OK, as if Google's screen had just closed.
        Shadows.shadowOf(checkEmail).receiveResult(signInIntent, Activity.RESULT_OK, result);
        next(MakePaymentActivity.class);
    }

    /**
     * Reads the current text of a TextView; a view of another type fails with ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
