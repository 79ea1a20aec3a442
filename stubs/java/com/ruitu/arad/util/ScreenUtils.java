// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad.util;

import com.ruitu.arad.Arad;

/**
 * Screen size in pixels, from the application's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return Arad.app.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Arad.app.getResources().getDisplayMetrics().heightPixels;
    }
}
