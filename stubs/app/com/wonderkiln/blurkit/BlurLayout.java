// Stand-in for BlurKit's BlurLayout (com.wonderkiln:blurkit, not served here): a plain FrameLayout without the blur.
package com.wonderkiln.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {
    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
