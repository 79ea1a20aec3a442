/*
 * One static timestamp, shared by every caller, lets a click through only a second after the last
 * accepted one.
 */
package com.obsarel.langquan.support.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickUtil {
    /** 两次有效点击之间的最短间隔（毫秒） */
    public static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * 距上次有效点击超过MIN_CLICK_DELAY_TIME时返回true并记下这次点击，否则返回false
     */
    public static boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks leave lastClickTime alone: with one accepted at 5000, a click at 5600
        // fails and one at 6000 passes.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
