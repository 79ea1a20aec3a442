package com.obsarel.langquan.support.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹窗样式：把自定义布局放进已 show 的对话框窗口，居中或从底部弹出
 */
public class AlertUtil {

    /**
     * Centred dialog, 80% of the activity's screen width, content view as its own height; the
     * window background is transparent so the view draws its own frame.
     */
    public static void setAlertCenterStyle(Window window, View view, Activity activity) {
        // Call only after the dialog is shown; this replaces the dialog's own content with the
        // view.
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // On a 1080-pixel-wide screen the dialog is 864 pixels wide.
        params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The changed params take effect only once they are set back on the window.
        window.setAttributes(params);
    }

    /**
     * Dialog across the full width at the bottom of the screen, sliding in from below.
     */
    public static void setAlertBottomInStyle(Window window, View view, Activity activity) {
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Uses the system input-method animation to slide in from the bottom and out again.
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams params = window.getAttributes();
        // The full screen width in pixels; the height follows the content.
        params.width = activity.getResources().getDisplayMetrics().widthPixels;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
