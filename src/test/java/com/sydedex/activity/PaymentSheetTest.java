/*
 * Checks the payment screen's cancel dialog: back opens it and No dismisses it while the screen
 * stays open; the cancel button opens it again, and Yes finishes the screen with RESULT_CANCELED.
 */
package com.sydedex.activity;

import android.app.Activity;
import android.content.Intent;

import com.mivalio.JobTestBase;
import com.sydedex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat SDK's payment screen, which the SDK opens from a payment message in a chat (not rebuilt here). */
public class PaymentSheetTest extends JobTestBase {

    @Test
    public void cancelSheetNoStaysYesCancels() throws Exception {
        PrePaymentActivity payment = host.launch(PrePaymentActivity.class, new Intent(host.app, PrePaymentActivity.class));
        payment.onBackPressed();
        host.settle();
        // settle() lets the dialog fragment be shown before its buttons are looked up.
        ShadowDialog.getLatestDialog().findViewById(R.id.hippo_no).performClick();
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(payment.isFinishing());

        click(payment, R.id.btnCancelPayment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.hippo_yes).performClick();
        host.settle();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }
}
