// Stand-in for MPAndroidChart's Utils (the library is not served here): converts dp to pixels with the display density; draws nothing.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
