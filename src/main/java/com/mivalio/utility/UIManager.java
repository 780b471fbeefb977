package com.mivalio.utility;

import com.mivalio.R;

/**
 * Build-time look of the app: branding, splash background and map style.
 */
public final class UIManager {

    /** Splash backgrounds: 0 flat colour, 1 blurred image, 2 looping video. */
    private static final int SPLASH_BACKGROUND = 1;
    private static final boolean WHITE_LABEL = false;

    /** Set while CommonAPIUtils.getSuperCategories is waiting for its answer. */
    public static boolean isGetSuperCategoriesInProgress = false;
    /** Set when an image or option picker is opened from a custom field. */
    public static boolean isPickup = false;

    private UIManager() {
    }

    public static boolean isWhiteLabel() {
        return WHITE_LABEL;
    }

    public static int getSplashBackground() {
        return SPLASH_BACKGROUND;
    }

    public static int getMapStyle() {
        return R.raw.map_style;
    }
}
