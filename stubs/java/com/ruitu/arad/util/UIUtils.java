// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad.util;

import android.content.Context;

public class UIUtils {

    /** Converts dp to pixels with the context's display density, rounded to the nearest pixel. */
    public static int convertDpToPixel(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
