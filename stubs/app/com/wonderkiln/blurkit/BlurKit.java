// Stand-in for BlurKit (com.wonderkiln:blurkit, not served here): BlurLayout draws no blur, so there is nothing to set up.
package com.wonderkiln.blurkit;

import android.content.Context;

public class BlurKit {
    public static void init(Context context) {
        // No blur renderer to prepare.
    }
}
