// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad.util;

import com.ruitu.arad.Arad;

/**
 * dp/px conversion with the application's display density, rounded to the nearest pixel or dp.
 */
public class SizeUtils {

    public static int dp2px(float dpValue) {
        float scale = Arad.app.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        float scale = Arad.app.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
