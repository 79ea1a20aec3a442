// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's calls:
// a location client with no location service behind it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each start() reports one reading, on the main thread, to the registered listeners: a reading
 * without a fix (no province, city or district), since no location service is rebuilt. stop()
 * drops a reading not yet delivered.
 */
public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation noFix = new BDLocation();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(noFix);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** The settings change nothing: there is no location service behind this client. */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
