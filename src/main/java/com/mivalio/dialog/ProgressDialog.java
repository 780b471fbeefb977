/*
 * Keeps a single static loader dialog for the whole app.
 */
package com.mivalio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.mivalio.R;

/**
 * One app-wide blocking loader: show() opens it unless it is already open, dismiss() closes it.
 */
public final class ProgressDialog {

    private static Dialog dialog;

    private ProgressDialog() {
    }

    public static void show(Context context) {
        // A showing loader is kept, so overlapping calls still show only one. Otherwise a new
        // dialog is made on this context.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(false);
        // A transparent window background, so only the layout's own content is drawn.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Cleared even when the dialog was not showing, so the static field stops holding the
        // Dialog and its context.
        dialog = null;
    }
}
