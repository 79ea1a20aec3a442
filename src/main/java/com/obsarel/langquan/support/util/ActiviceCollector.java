/*
 * Static registry of activities. addActivity skips duplicates, and finishAll finishes each
 * activity not already finishing, then empties the list.
 */
package com.obsarel.langquan.support.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开过的Activity，需要重新登录时用finishAll关闭它们
 */
public class ActiviceCollector {
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭所有记录的Activity并清空列表
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared after the loop rather than inside it, so the for-each iteration
        // never sees the list change under it.
        activities.clear();
    }
}
