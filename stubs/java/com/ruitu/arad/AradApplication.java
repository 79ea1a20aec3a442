// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad;

import android.app.Application;

/**
 * Application named by the manifest; sets up Arad.
 */
public class AradApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Arad.init(this);
    }
}
