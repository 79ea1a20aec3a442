package com.obsarel.langquan.support.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：透明（内容铺到状态栏下面）和深色图标
 */
public class StatusBarUtil {

    /**
     * Makes the status bar transparent and lets the window's content draw beneath it.
     */
    public static void setTransparentForWindow(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar draws its own tint, which would override the colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not paint the status bar, and setStatusBarColor has no
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR keeps flags already set, such as LIGHT_STATUS_BAR from setDarkMode. LAYOUT_STABLE
        // keeps the insets steady when bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Dark status bar icons and text, for a light background (Android 6.0 and up).
     */
    public static void setDarkMode(Activity activity) {
        // LIGHT_STATUS_BAR exists from API 23. Earlier versions keep light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
