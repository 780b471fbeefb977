/*
 * A non-cancellable dialog with a title, a message and one button, built through its Builder and
 * reusing AlertDialog.Listener. Tapping the button dismisses the dialog and then calls the
 * listener with purpose 0 and an empty Bundle. There is no dismiss method, so the button is the
 * only way to close it.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.mivalio.R;

/**
 * The welcome message after sign-up: a title, a message and one button that runs the listener.
 */
public class AlertDialogSignUp {

    private final Dialog dialog;

    private AlertDialogSignUp(final Builder builder) {
        dialog = new Dialog(builder.activity);
        dialog.setContentView(R.layout.dialog_alert_sign_up);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tvSignUpTitle)).setText(builder.title);
        ((TextView) dialog.findViewById(R.id.tvSignUpMessage)).setText(builder.message);
        // No text is set on this button here, so it shows whatever the layout gives it.
        dialog.findViewById(R.id.tvSignUpButton).setOnClickListener(view -> {
            dialog.dismiss();
            if (builder.listener != null) builder.listener.performPostAlertAction(0, new Bundle());
        });
    }

    public void show() {
        // Guarded by isShowing, so a repeated show() does not reopen a showing dialog.
        if (!dialog.isShowing()) dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Both start empty, so an unset title or message shows blank.
         */
        private String title = "", message = "";
        private AlertDialog.Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder listener(AlertDialog.Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogSignUp build() {
            return new AlertDialogSignUp(this);
        }
    }
}
