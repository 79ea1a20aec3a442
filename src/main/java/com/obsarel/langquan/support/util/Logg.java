/*
 * Writes info and error messages to logcat under one fixed tag.
 */
package com.obsarel.langquan.support.util;

import android.util.Log;

/**
 * 日志工具类，所有日志使用同一个TAG输出到logcat
 */
public class Logg {
    public static final String TAG = "LangQuan";

    public static void i(String msg) {
        // A null message is written as "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
