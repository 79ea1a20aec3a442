package com.obsarel.langquan;

import backend.Backend;

/**
 * Starts the backend replacement once per test JVM on a free port and points the app's server
 * settings at it.
 */
public final class TestServer {
    private static Backend backend;

    public static synchronized Backend get() {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("langquan.api", backend.baseUrl());
            System.setProperty("langquan.express", backend.baseUrl());
        }
        return backend;
    }
}
