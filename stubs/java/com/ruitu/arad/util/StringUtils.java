// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad.util;

public class StringUtils {

    /** True for null or a zero-length string. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
