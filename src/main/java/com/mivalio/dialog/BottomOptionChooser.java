/*
 * A bottom sheet that lists string options, one row per option, with a tick on the row equal to
 * the preselected option. The rows and their click handlers are created once, in the constructor,
 * from the Builder's list. Tapping a row dismisses the sheet and sends the raw option, underscores
 * kept, under "selected_value". The Cancel row, Back and an outside tap all cancel the sheet, and
 * the cancel listener reports performNegativeAlertAction.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivalio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet listing options, the selected one ticked. Tapping an option closes the sheet and
 * reports it under "selected_value"; cancelling reports the negative action.
 */
public class BottomOptionChooser {

    private final BottomSheetDialog dialog;

    private BottomOptionChooser(final Builder builder) {
        dialog = new BottomSheetDialog(builder.activity);
        View view = LayoutInflater.from(builder.activity).inflate(R.layout.dialog_bottom_option_chooser, null);
        dialog.setContentView(view);
        LinearLayout llOptions = view.findViewById(R.id.llChooserOptions);
        for (final String option : builder.options) {
            // Inflated against llOptions without attaching, so the row gets layout params from
            // that parent; addView attaches it below.
            TextView tvOption = (TextView) LayoutInflater.from(builder.activity).inflate(R.layout.dialog_bottom_option_item, llOptions, false);
            // Underscores change only on screen; the bundle carries the option unchanged.
            tvOption.setText(option.replaceAll("_", " "));
            tvOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    option.equals(builder.selectedOption) ? R.drawable.ic_blue_tick : R.drawable.ic_option_empty, 0);
            tvOption.setOnClickListener(v -> {
                // dismiss(), not cancel(), so choosing an option does not also report the negative
                // action.
                dialog.dismiss();
                if (builder.listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("selected_value", option);
                    builder.listener.performPostAlertAction(bundle);
                }
            });
            llOptions.addView(tvOption);
        }
        // Routed through cancel() so that the Cancel row reports the same negative action as Back
        // or an outside tap.
        view.findViewById(R.id.tvChooserCancel).setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (builder.listener != null) builder.listener.performNegativeAlertAction();
        });
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPostAlertAction(Bundle bundle);

        void performNegativeAlertAction();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Must not be null when build() runs, because the constructor iterates over it.
         */
        private List<String> options = new ArrayList<>();
        private String selectedOption;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setList(List<String> options) {
            this.options = options;
            return this;
        }

        public Builder setSelectedOption(String selectedOption) {
            this.selectedOption = selectedOption;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public BottomOptionChooser build() {
            return new BottomOptionChooser(this);
        }
    }
}
