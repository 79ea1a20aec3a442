// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {

    public interface OnReceiveMessageListener {
        void handlerMessage(Message msg);
    }

    /**
     * A main-looper Handler that holds its listener weakly, so a pending message does not keep an
     * activity or fragment alive; messages arriving after the listener is gone are dropped.
     */
    public static class HandlerHolder extends Handler {
        private final WeakReference<OnReceiveMessageListener> listener;

        public HandlerHolder(OnReceiveMessageListener listener) {
            super(Looper.getMainLooper());
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            OnReceiveMessageListener l = listener.get();
            if (l != null) {
                l.handlerMessage(msg);
            }
        }
    }
}
