/*
 * Extends the AppCompat edit text to paint its own small label in the top padding. The constructor
 * keeps the theme's background drawable as the underline and adds room above the text for the
 * label. setHideUnderline swaps that drawable in and out without losing the padding. onDraw paints
 * the label in the current hint colour only when both a label and some text exist.
 */
package com.mivalio.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An edit text whose label (the floating label text, else the hint) floats above the text once
 * there is text, and whose underline can be hidden.
 */
public class MaterialEditText extends AppCompatEditText {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable underline;
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        // Using editTextStyle as the default style attribute keeps the theme's usual edit text
        // look, including the underline background saved below.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Saved before anything can clear the background, so setHideUnderline(false) can put it
        // back.
        underline = getBackground();
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // The top padding grows by the label size in pixels; for example, 12sp on a density-3
        // screen at default font scale adds 36px.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) labelPaint.getTextSize(), getPaddingRight(), getPaddingBottom());
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    public void setHideUnderline(boolean hideUnderline) {
        // Padding is saved first because setting a background drawable can replace it with the
        // drawable's own padding; restoring it keeps the room for the label.
        int left = getPaddingLeft(), top = getPaddingTop(), right = getPaddingRight(), bottom = getPaddingBottom();
        setBackground(hideUnderline ? null : underline);
        setPadding(left, top, right, bottom);
    }

    public void setMetHintTextColor(@ColorRes int colorResId) {
        setHintTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // floatingLabelText wins when set; otherwise the hint doubles as the label.
        CharSequence label = floatingLabelText != null ? floatingLabelText : getHint();
        // Drawn only once there is text, because while the field is empty the hint itself shows
        // inside it and the label would appear twice.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(getText())) {
            labelPaint.setColor(getCurrentHintTextColor());
            // Adding the scroll offset pins the label as the text scrolls, and a y of one text
            // size puts its baseline inside the extra top padding.
            canvas.drawText(label.toString(), getScrollX() + getPaddingLeft(), getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
    }
}
