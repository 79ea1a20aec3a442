package com.obsarel.langquan;

import android.os.Looper;

import backend.Backend;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement once per test JVM on a free port and points the app's server
 * settings at it (again on each call, after offline()); waits for the app's calls, which answer on the main looper.
 */
public final class TestServer {
    private static Backend backend;

    public static synchronized Backend get() {
        if (backend == null) {
            // Port 0 lets the system pick a free port, so runs never clash over a fixed one.
            backend = Backend.start(0);
            // Set once only; offline() changes only the api address.
            System.setProperty("langquan.express", backend.baseUrl());
        }
        // Set on every call, which undoes an earlier offline().
        System.setProperty("langquan.api", backend.baseUrl());
        return backend;
    }

    /** Points the app at a port where nothing listens, as with no network, until get() is called again. */
    public static void offline() {
        get();
        // Nothing normally listens on port 1, so calls fail quickly with a connection error.
        System.setProperty("langquan.api", "http://127.0.0.1:1/");
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Answers are posted to the main looper, which under Robolectric runs only when it is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
