/*
 * A non-cancellable two-button dialog built through its Builder. It shows an optional title, a
 * message, and positive and negative buttons whose texts default to the app's OK and Cancel
 * strings. Each button dismisses the dialog first and then calls its listener method with purpose
 * 0 and an empty Bundle. Without a listener, either button only closes the dialog.
 */
package com.mivalio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;

/**
 * A question with a positive and a negative button; each closes the dialog and runs its listener
 * action.
 */
public class OptionsDialog {

    private final Dialog dialog;

    private OptionsDialog(final Builder builder) {
        dialog = new Dialog(builder.context);
        dialog.setContentView(R.layout.dialog_options);
        // Back and outside taps are ignored, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        TextView tvTitle = dialog.findViewById(R.id.tvOptionsTitle);
        tvTitle.setText(builder.title);
        // A null or empty title hides the title row instead of leaving it blank.
        tvTitle.setVisibility(builder.title == null || builder.title.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.tvOptionsMessage)).setText(builder.message);
        TextView tvPositive = dialog.findViewById(R.id.tvOptionsPositive);
        TextView tvNegative = dialog.findViewById(R.id.tvOptionsNegative);
        tvPositive.setText(builder.positiveButton);
        tvNegative.setText(builder.negativeButton);
        tvPositive.setOnClickListener(view -> {
            dialog.dismiss();
            if (builder.listener != null) builder.listener.performPositiveAction(0, new Bundle());
        });
        tvNegative.setOnClickListener(view -> {
            dialog.dismiss();
            if (builder.listener != null) builder.listener.performNegativeAction(0, new Bundle());
        });
    }

    public void show() {
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * From this class, purpose is always 0 and backpackData is always an empty Bundle.
     */
    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpackData);

        void performNegativeAction(int purpose, Bundle backpackData);
    }

    public static class Builder {
        private final Context context;
        /**
         * title stays null unless set, which hides it; message starts empty.
         */
        private String title, message = "", positiveButton, negativeButton;
        private Listener listener;

        /**
         * Button defaults are read from resources here, so the context must be usable when the
         * builder is created.
         */
        public Builder(Context context) {
            this.context = context;
            positiveButton = context.getString(R.string.ok_text);
            negativeButton = context.getString(R.string.cancel);
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(int messageId) {
            return message(context.getString(messageId));
        }

        /**
         * Button texts can only be set from resource ids.
         */
        public Builder positiveButton(int textId) {
            positiveButton = context.getString(textId);
            return this;
        }

        public Builder negativeButton(int textId) {
            negativeButton = context.getString(textId);
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
