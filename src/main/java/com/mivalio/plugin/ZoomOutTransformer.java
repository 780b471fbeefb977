/*
 * Scales each page down to 85% and fades it to half opacity as it moves off centre, and hides
 * pages that are more than one position away.
 */
package com.mivalio.plugin;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades pages as they slide away from the centre.
 */
public class ZoomOutTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages beyond one page width from the centre are made fully transparent and left
        // untransformed.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Scale falls from 1 at the centre and reaches its 0.85 floor at position 0.15; for
        // example, position 0.1 gives 0.9.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float verticalMargin = page.getHeight() * (1 - scale) / 2;
        float horizontalMargin = page.getWidth() * (1 - scale) / 2;
        // Pulls the shrunk page back toward the centre from whichever side it is on.
        page.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2 : -horizontalMargin + verticalMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85 to 1 linearly onto alpha 0.5 to 1; for example, scale 0.9 gives 0.5 +
        // (0.05 / 0.15) × 0.5 ≈ 0.667.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
