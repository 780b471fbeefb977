package com.mivalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.mivalio.JobTestBase;
import com.mivalio.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Waits for the app's answers instead of a quiet spell, and taps as a user does, a moment apart. */
abstract class AccountTestBase extends JobTestBase {

    /** Utils.preventMultipleClicks keeps the last tap time, which Robolectric's restarted clock would outrun. */
    @Before
    @After
    public void forgetLastTap() throws Exception {
        Field lastClickTime = Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
    }

    /** Waits until the app asks for a screen, then follows the screens it opens to one of this type. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        await(() -> Shadows.shadowOf(host.app).peekNextStartedActivity() != null);
        return follow(type);
    }

    protected void await(java.util.function.BooleanSupplier condition) {
        assertTrue("the app did not answer", host.waitFor(condition, 15000));
    }

    protected void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    protected void tap(View root, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        host.settle();
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /** A shown view holds this text. */
    protected static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) return true;
        }
        return false;
    }
}
