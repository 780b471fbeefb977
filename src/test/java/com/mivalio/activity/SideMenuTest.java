/*
 * Walks through the side menu of the home screen. It opens the drawer, edits the profile, shares
 * the referral code, opens each listed screen or dialog and logs out. It also checks that the
 * profile is refused without a valid name or e-mail. Some steps the system would normally perform
 * are done by hand here, such as passing the profile result back to home and drawing frames so the
 * drawer can slide open.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.host.Host;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuTest extends OrdersTestBase {

    @Test
    public void sideMenuOpensEachScreenAndLogsOut() throws Exception {
        MultipleWorkflowActivity home = home();
        tap(home, R.id.ibBack);
        // The drawer only counts as open after its slide has run, and the slide needs frames to be
        // drawn.
        drawFrames(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("Ada Obi", ((TextView) home.findViewById(R.id.slider_tv_name)).getText().toString());

        tap(home, R.id.rlFleetImage);
        ProfileActivity profile = (ProfileActivity) host.next();
        assertTrue(Host.texts(profile).contains("ada@example.com"));
        type(profile, R.id.etName, "Ada Okafor");
        tap(profile, R.id.btnSaveProfile);
        untilShown(profile, "Profile updated");
        // The profile screen's result is handed to home by hand, after which the drawer name shows
        // the saved change.
        shadowOf(home).receiveResult(profile.getIntent(), Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        assertEquals("Ada Okafor", ((TextView) home.findViewById(R.id.slider_tv_name)).getText().toString());

        tap(home, R.id.tvReferalAndEarn);
        Activity refer = host.next();
        assertTrue(Host.texts(refer).contains("REF1001"));
        tap(refer, R.id.btnShareCode);
        // The started intent is a chooser, and the share intent carrying the code sits inside it
        // as EXTRA_INTENT.
        Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("REF1001"));

        tap(home, R.id.tvAllOrders);
        assertTrue(host.next() instanceof AllTasksActivity);
        tap(home, R.id.tvPaymentMethod);
        assertTrue(host.next() instanceof PaymentMethodActivity);
        tap(home, R.id.tvWallet);
        assertTrue(host.next() instanceof CustomerWalletActivity);
        tap(home, R.id.llHippoChat);
        assertTrue(dialogText().startsWith("Support|"));
        tap(home, R.id.tvAnnouncement);
        assertTrue(dialogText().startsWith("Announcements|"));
        tap(home, R.id.tvFac);
        assertEquals("https://example.com/faq", shadowOf(host.app).getNextStartedActivity().getDataString());

        // The token is kept before logging out so the server can be asked about it afterwards.
        String token = Dependencies.getAccessToken(host.app);
        tap(home, R.id.ivLogout);
        assertTrue(dialogText().contains("Are you sure you want to log out?"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive));
        // After the logout is confirmed, the app starts again at the launcher, which leads on to
        // the e-mail screen.
        until("the app starts again", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        follow(LauncherActivity.class);
        follow(CheckEmailActivity.class);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        // Calling the server directly with the old token shows that the logout reached the server,
        // not only the device.
        BaseModel answer = RestClient.getApiInterface(host.app).getAllTasks(params).execute().body();
        assertEquals("the old session is over on the server", 101, answer.getStatus());
    }

    /** The drawer slides while the screen is drawn; Robolectric draws only when asked. */
    private static void drawFrames(Activity activity) {
        // Runs 60 idle steps of 16 ms, about 960 ms in all, each followed by a draw into a 480 ×
        // 800 bitmap that is never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void profileIsNotSavedWithoutNameOrWithAnotherUsersEmail() throws Exception {
        MultipleWorkflowActivity home = home();
        tap(home, R.id.rlFleetImage);
        ProfileActivity profile = (ProfileActivity) host.next();
        // A name made only of spaces counts as empty.
        type(profile, R.id.etName, "  ");
        tap(profile, R.id.btnSaveProfile);
        untilShown(profile, "Please enter your name");
        // Waits for the message to go away, so the next check cannot match a leftover one.
        untilNoMessage();

        type(profile, R.id.etName, "Ada Okafor");
        type(profile, R.id.etEmail, "ada@example");
        tap(profile, R.id.btnSaveProfile);
        untilShown(profile, "Please enter a valid email address");

        type(profile, R.id.etEmail, "bola@example.com");
        tap(profile, R.id.btnSaveProfile);
        // The other user's e-mail passes the local checks and is refused only by the server.
        until("the server's refusal", () -> dialogText().contains("This e-mail is already registered"));
        assertNull(shadowOf(profile).getResultIntent());
        // No result went back, and a fresh sign-in shows that the server still keeps the first
        // name Ada.
        assertEquals("Ada", signIn("ada@example.com", "secret12").getData().getVendorDetails().getFirstName());
    }
}
