package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;

/**
 * Opens and closes screens with the app's slide animations: forward slides in from the right,
 * back slides out to the right.
 */
public final class Transition {

    private Transition() {
    }

    /**
     * The home screen: task creation, with the side menu.
     */
    public static Class<? extends Activity> launchHomeActivity() {
        return CheckOutActivity.class;
    }

    public static void transit(Activity activity, Class<?> destination, Bundle extras) {
        activity.startActivity(getIntent(activity, destination, extras));
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void transitForResult(Activity activity, Class<?> destination, int requestCode, Bundle extras) {
        transitForResult(activity, destination, requestCode, extras, false);
    }

    /**
     * With finishCurrent the calling screen closes once the next one is started.
     */
    public static void transitForResult(Activity activity, Class<?> destination, int requestCode, Bundle extras, boolean finishCurrent) {
        activity.startActivityForResult(getIntent(activity, destination, extras), requestCode);
        if (finishCurrent) activity.finish();
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * With clearStack the destination becomes the only screen of the task.
     */
    public static void startActivity(Activity activity, Class<?> destination, Bundle extras, boolean clearStack) {
        Intent intent = getIntent(activity, destination, extras);
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            ActivityCompat.finishAffinity(activity);
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Goes back to the given screen, opening it afresh with the extras.
     */
    public static void exit(Activity activity, Class<?> destination, Bundle extras) {
        Intent intent = getIntent(activity, destination, extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        exit(activity);
    }

    public static void transitBookingSuccess(Activity activity, Bundle extras) {
        transitBookingSuccess(activity, extras, true);
    }

    /**
     * Opens a fresh home screen, which shows the "success_message" or "failure_message" extra.
     * With clearStack every screen of the booking flow closes; otherwise only the current one.
     */
    public static void transitBookingSuccess(Activity activity, Bundle extras, boolean clearStack) {
        Intent intent = getIntent(activity, launchHomeActivity(), extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (clearStack)
            ActivityCompat.finishAffinity(activity);
        else
            activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private static Intent getIntent(Activity activity, Class<?> destination, Bundle extras) {
        Intent intent = new Intent(activity, destination);
        if (extras != null) intent.putExtras(extras);
        return intent;
    }
}
