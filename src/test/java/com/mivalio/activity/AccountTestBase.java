package com.mivalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.JobTestBase;
import com.mivalio.R;
import com.mivalio.utility.Utils;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertTrue;

/** Helpers of the account jobs' tests: taps as a person makes them, and what a message shows. */
abstract class AccountTestBase extends JobTestBase {

    /** The last accepted tap of an earlier test would otherwise hold back the taps of this one. */
    @Before
    public void forgetEarlierTaps() throws Exception {
        Field lastClickTime = Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0L);
    }

    /** Taps a view a moment after the last tap, as a person does. */
    protected void tap(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(activity, id);
    }

    /** The e-mail screen of a new user, reached from the program's start. */
    protected CheckEmailActivity emailScreen() throws Exception {
        start();
        return follow(CheckEmailActivity.class);
    }

    /** Enters an address on the e-mail screen and continues. */
    protected void continueWith(CheckEmailActivity screen, String email) {
        type(screen, R.id.metEmail, email);
        tap(screen, R.id.btnContinue);
    }

    /** Whether a snackbar on the screen shows the message. */
    protected static boolean shows(Activity activity, String message) {
        return snackbars(activity.getWindow().getDecorView(), message);
    }

    private static boolean snackbars(View view, String message) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && message.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (snackbars(((ViewGroup) view).getChildAt(i), message)) return true;
            }
        }
        return false;
    }

    /** The one-button message showing now (AlertDialog). */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no message shows", dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    /** Taps the button of the dialog showing now. */
    protected void answer(int buttonId) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        host.settle();
    }

    /** The screen the app asked to open next, taken without opening it; null when it asked for none. */
    protected String opened() {
        Intent intent = Shadows.shadowOf(host.app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
