/*
 * Converts dp to pixels by multiplying each side by the screen density and rounding; for example,
 * 8 dp at density 2.0 gives 16 px.
 */
package com.mivalio.utility;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the padding in dp.
     */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        float density = view.getResources().getDisplayMetrics().density;
        view.setPadding(Math.round(left * density), Math.round(top * density), Math.round(right * density), Math.round(bottom * density));
    }
}
