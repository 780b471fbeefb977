/*
 * A non-cancellable dialog with a message and one button, built through its Builder. The button
 * text defaults to the app's OK string. A tap dismisses the dialog first and then calls the
 * listener with purpose 0 and an empty Bundle, so the listener can open another dialog without
 * this one still on screen. The Builder keeps the last dialog it built so it can close it later.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.mivalio.R;

/**
 * A message with one button. Tapping the button closes the dialog and then runs the listener.
 */
public class AlertDialog {

    private final Dialog dialog;

    private AlertDialog(final Builder builder) {
        dialog = new Dialog(builder.activity);
        dialog.setContentView(R.layout.dialog_alert);
        // Back and outside taps do nothing, so the button and dismiss() are the only ways to close
        // it.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tvAlertMessage)).setText(builder.message);
        TextView tvButton = dialog.findViewById(R.id.tvAlertButton);
        tvButton.setText(builder.button != null ? builder.button : builder.activity.getString(R.string.ok_text));
        tvButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (builder.listener != null) builder.listener.performPostAlertAction(0, new Bundle());
        });
    }

    public void show() {
        // Guarded by isShowing, so a second show() or dismiss() call does nothing.
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public interface Listener {
        /**
         * Both AlertDialog and AlertDialogSignUp call this with purpose 0 and an empty Bundle.
         */
        void performPostAlertAction(int purpose, Bundle backpackData);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * message starts empty; button stays null until set, and a null button makes the dialog
         * use the OK string.
         */
        private String message = "", button;
        private Listener listener;
        /**
         * Overwritten by each build(), so only the newest dialog from this builder can be closed
         * through dismiss().
         */
        private AlertDialog alertDialog;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(int messageId) {
            return message(activity.getString(messageId));
        }

        public Builder button(String button) {
            this.button = button;
            return this;
        }

        public Builder button(int buttonId) {
            return button(activity.getString(buttonId));
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            alertDialog = new AlertDialog(this);
            return alertDialog;
        }

        /**
         * Closes the dialog this builder last built, if it is showing.
         */
        public void dismiss() {
            if (alertDialog != null) alertDialog.dismiss();
        }
    }
}
