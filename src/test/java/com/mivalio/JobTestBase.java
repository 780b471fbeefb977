package com.mivalio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivalio.activity.LauncherActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.host.Host;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Runs each job from the program's start against a fresh stand-in server, with taps as a person makes them. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected Host host;

    @Before
    public void startHost() throws Exception {
        freshProcess();
        host = new Host();
    }

    @After
    public void stopHost() throws Exception {
        host.close();
        freshProcess();
    }

    /**
     * Each test is a fresh start of the app: what an earlier test left in the app's memory goes (the last tap time,
     * which Robolectric's restarted clock would outrun, the snackbar queue, the cart and the in-app broadcast
     * receivers of screens that were never closed).
     */
    private static void freshProcess() throws Exception {
        Field lastClickTime = Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0L);
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Dependencies.setSelectedProductsArrayList(null);
        Dependencies.setLastSelectedProduct(null, null);
    }

    /**
     * Lets the app's clock run until no message bar is current. A message asked for while another shows waits for its
     * turn held only by a weak reference, so a garbage collection meanwhile loses it; a test that checks two messages
     * in a row lets the first one go before it taps again.
     */
    protected static void untilNoMessage() throws Exception {
        Field current = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("currentSnackbar");
        current.setAccessible(true);
        Method getInstance = current.getDeclaringClass().getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object manager = getInstance.invoke(null);
        for (int i = 0; i < 100 && current.get(manager) != null; i++)
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("a message still shows", current.get(manager) == null);
    }

    /** Starts the program as its launcher icon does. */
    protected Activity start() {
        return host.launch(LauncherActivity.class, new Intent(host.app, LauncherActivity.class));
    }

    /** Signs the user in through the app's own login call and keeps the token, as a returning user has it. */
    protected UserData signIn(String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        BaseModel body = RestClient.getApiInterface(host.app).login(params).execute().body();
        assertNotNull(body);
        assertEquals(body.getMessage(), 200, body.getStatus());
        UserData userData = new UserData();
        userData.setData(body.toResponseModel(Data.class));
        Dependencies.saveAccessToken(host.app, userData.getData().getVendorDetails().getAppAccessToken());
        return userData;
    }

    /** Follows the screens that the app opens until one of the given type shows. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> type) throws Exception {
        for (int i = 0; i < 8; i++) {
            Activity next = host.next();
            if (next == null) break;
            if (type.isInstance(next)) return (T) next;
        }
        throw new AssertionError("The app did not open " + type.getSimpleName());
    }

    /** Waits until the app asks for a screen, then follows the screens it opens to one of this type. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        await(() -> Shadows.shadowOf(host.app).peekNextStartedActivity() != null);
        return follow(type);
    }

    /** The screen the app asked to open next, taken without opening it; null when it asked for none. */
    protected String opened() {
        Intent intent = Shadows.shadowOf(host.app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected void await(BooleanSupplier condition) {
        assertTrue("the app did not answer", host.waitFor(condition, 15000));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        tap(activity, id);
    }

    /** Taps a view a moment after the last tap, as a person does. */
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

    /** Taps a button of the dialog showing now. */
    protected void answer(int buttonId) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttonId);
    }

    /** The one-button message showing now (AlertDialog). */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no message shows", dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    /** Answers the date and then the time picker that the app shows. */
    protected void pickDateTime(Calendar when) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Chooses "Gallery" in the image chooser showing now and hands the screen a small picture, as the gallery does. */
    protected void pickGalleryPhoto(Activity screen) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Gallery", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no Gallery", !found.isEmpty());
        found.get(0).performClick();
        host.settle();
        Intent picker = Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        host.settle();
    }

    /** Tomorrow at the given hour and minute. */
    protected static Calendar tomorrowAt(int hour, int minute) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        return when;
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
