package com.mivalio.utility;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text is always struck through, used for the amount before a discount.
 */
public class TextViewStrikeThrough extends AppCompatTextView {

    public TextViewStrikeThrough(Context context) {
        super(context);
        strikeThrough();
    }

    public TextViewStrikeThrough(Context context, AttributeSet attrs) {
        super(context, attrs);
        strikeThrough();
    }

    public TextViewStrikeThrough(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strikeThrough();
    }

    private void strikeThrough() {
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
