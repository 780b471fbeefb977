package com.mivalio.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.JobTestBase;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;

/** Helpers of the ordering jobs' tests: a signed-in user on the offerings, and views found by what they show. */
abstract class OrderingTestBase extends JobTestBase {

    /** A returning user starts the app and reaches the offerings. */
    protected MultipleWorkflowActivity offerings() throws Exception {
        signIn("ada@example.com", "secret12");
        start();
        return follow(MultipleWorkflowActivity.class);
    }

    /** The shown view whose text is the given one. */
    protected static TextView withText(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("nothing shows " + text, found);
        return found;
    }

    protected static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the app to open a screen, then follows it to one of the given type. */
    protected <T extends Activity> T await(Class<T> type) throws Exception {
        host.waitFor(() -> Shadows.shadowOf(host.app).peekNextStartedActivity() != null, 15000);
        return follow(type);
    }

    /** Taps the view (as a person would, a while after the last tap). */
    protected void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.settle();
    }

    /** Taps the row that shows the text (the text itself or the first clickable parent). */
    protected void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        tap(view);
    }
}
