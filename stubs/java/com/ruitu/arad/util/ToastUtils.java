// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ruitu.arad.Arad;

/**
 * Short toasts through the application context.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Shows a short toast; call on the main thread. */
    public static void showShort(CharSequence text) {
        Toast.makeText(Arad.app, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows a short toast from any thread by posting it to the main thread. */
    public static void showShortSafe(final CharSequence text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                showShort(text);
            }
        });
    }
}
