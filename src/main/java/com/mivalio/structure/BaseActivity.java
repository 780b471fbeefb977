/*
 * Base activity that reports itself to the shared AppManager on create and resume and reports
 * pause before the framework's own onPause. In onCreate it stores a Firebase Analytics handle in
 * the static Dependencies field and creates the Facebook app-events logger. The logFacebookEvent
 * and logPurchaseEvent helpers use that logger, so they work only after onCreate has run. It also
 * hides the soft keyboard when a touch ends outside the focused EditText.
 */
package com.mivalio.structure;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sydedex.HippoNotificationConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Dependencies;
import com.mivalio.utility.Utils;

import java.math.BigDecimal;
import java.util.Currency;

public class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    /**
     * Uses the runtime subclass's simple name, so each subclass gets its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    private AppEventsLogger appEventsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppManager().resume(this);
        init(0);
        render(savedInstanceState);
        // Overwrites the shared static analytics handle each time any activity is created.
        Dependencies.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppEventsLogger.activateApp(getApplication());
        appEventsLogger = AppEventsLogger.newLogger(this);
    }


    protected void hippoNotificationHandle() {
        HippoNotificationConfig.handleHippoPushNotification(mActivity, Dependencies.getHippoBundle());
    }

    private void render(Bundle savedInstanceState) {
    }


    private void init(int layout) {
        if (layout > 0) {
            setContentView(layout);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        getAppManager().resume(this);
    }

    private AppManager getAppManager() {
        return AppManager.getInstance();
    }

    @Override
    protected void onPause() {
        getAppManager().pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the soft keyboard when the user taps outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            // Dispatches first, so the focus read below already reflects any focus change this
            // touch caused; ret keeps the super result, or stays false if anything throws.
            ret = super.dispatchTouchEvent(ev);
            View view = getCurrentFocus();
            if (view != null && view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the view's parent coordinates so it can be
                // compared with left/right/top/bottom: a view at screen x 100 with left 20 and a
                // tap at raw x 50 gives 50 + 20 - 100 = -30, which is left of 20, so on ACTION_UP
                // the keyboard is hidden.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                if (ev.getAction() == MotionEvent.ACTION_UP &&
                        (x < w.getLeft() || x >= w.getRight()
                                || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }

            } else {
                // Any touch while nothing is focused, or while a view other than an EditText has
                // focus, also hides the keyboard.
                Utils.hideSoftKeyboard(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void logFacebookEvent(String event) {
        // activateApp is repeated before each event; appEventsLogger exists only once onCreate has
        // run.
        AppEventsLogger.activateApp(getApplication());
        appEventsLogger.logEvent(event);
    }

    public void logFacebookEvent(String event, Bundle params) {
        AppEventsLogger.activateApp(getApplication());
        appEventsLogger.logEvent(event, params);
    }

    public void logPurchaseEvent(double subTotal) {

        // new BigDecimal(double) keeps the exact binary value, so 19.99 is logged as a long
        // expansion close to 19.99; the currency is always USD.
        appEventsLogger.logPurchase(new BigDecimal(subTotal), Currency.getInstance("USD"));

    }

}
