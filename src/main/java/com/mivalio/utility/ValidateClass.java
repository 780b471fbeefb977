/*
 * Validates form fields on behalf of an activity. Each check reads an EditText through Utils and
 * returns true, or returns the false from showSnackAndRequestFocus, so callers can chain checks
 * with && and stop at the first bad field. Messages come from the activity's string resources.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.widget.EditText;

import com.mivalio.R;

/**
 * Field checks for the sign-in and sign-up forms. A failed check shows its message in a snackbar,
 * focuses the field and returns false.
 */
public class ValidateClass {

    private static final int MIN_PASSWORD_LENGTH = 6;
    private final Activity activity;

    public ValidateClass(Activity activity) {
        this.activity = activity;
    }

    /**
     * Focus is requested before the snackbar shows. The false result lets a failing check return
     * this call directly.
     */
    public boolean showSnackAndRequestFocus(EditText editText, String message) {
        editText.requestFocus();
        Utils.snackBar(activity, message, editText);
        return false;
    }

    public boolean isEmailValid(String email) {
        return Utils.isEmailValid(email);
    }

    public boolean checkName(EditText editText) {
        if (Utils.isEmpty(editText))
            return showSnackAndRequestFocus(editText, activity.getString(R.string.name_field_required));
        return true;
    }

    public boolean checkPhoneNumber(EditText editText) {
        if (Utils.isEmpty(editText))
            return showSnackAndRequestFocus(editText, activity.getString(R.string.phone_number_is_required));
        // The format check runs only on a non-empty value, so an empty field gets the "required"
        // message instead.
        if (!Utils.isValidPhoneNumber(Utils.get(editText)))
            return showSnackAndRequestFocus(editText, activity.getString(R.string.invalid_phone_number));
        return true;
    }

    public boolean checkPasswordForUser(EditText editText) {
        // An empty field is not checked on its own. Its length of 0 is below 6, so it fails with
        // the too-short message, which is formatted with 6.
        if (Utils.get(editText).length() < MIN_PASSWORD_LENGTH)
            return showSnackAndRequestFocus(editText, activity.getString(R.string.password_too_short, MIN_PASSWORD_LENGTH));
        return true;
    }
}
