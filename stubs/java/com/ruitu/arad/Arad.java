// A small replacement for the com.ruitu.arad framework, written from the app's calls.
package com.ruitu.arad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context and the app-wide preferences store.
 */
public class Arad {
    public static Context app;
    public static final Preferences preferences = new Preferences();

    public static void init(Context context) {
        app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Key-value settings kept in SharedPreferences. put* calls collect changes and return this for
     * chaining; flush() writes them. Reads see only flushed values.
     */
    public static class Preferences {
        private static final String NAME = "arad_preferences";
        private SharedPreferences.Editor editor;

        private SharedPreferences sp() {
            return app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        private synchronized SharedPreferences.Editor editor() {
            if (editor == null) {
                editor = sp().edit();
            }
            return editor;
        }

        /** Returns the stored string, or "" when the key is absent. */
        public String getString(String key) {
            return sp().getString(key, "");
        }

        /** Returns the stored integer, or null when the key is absent. */
        public Integer getInteger(String key) {
            SharedPreferences sp = sp();
            return sp.contains(key) ? Integer.valueOf(sp.getInt(key, 0)) : null;
        }

        public Preferences putString(String key, String value) {
            editor().putString(key, value);
            return this;
        }

        public Preferences putInteger(String key, int value) {
            editor().putInt(key, value);
            return this;
        }

        public Preferences putBoolean(String key, boolean value) {
            editor().putBoolean(key, value);
            return this;
        }

        /** Writes the pending changes synchronously. */
        public synchronized void flush() {
            if (editor != null) {
                editor.commit();
                editor = null;
            }
        }
    }
}
