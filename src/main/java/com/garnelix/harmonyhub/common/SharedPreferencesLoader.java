/*
 * Loads a preferences file on one static single-thread executor, so loads from every instance run
 * one at a time, in call order. The task gives the file to the listener and then completes the
 * returned Future with the same object, so callers may either wait or react in the listener.
 */
package com.garnelix.harmonyhub.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Opens a preferences file off the calling thread; the listener gets it on the loader's thread.
 */
public class SharedPreferencesLoader {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public interface OnPrefsLoadedListener {
        void onPrefsLoaded(SharedPreferences sharedPreferences);
    }

    public Future<SharedPreferences> loadPreferences(final Context context, final String name,
                                                     final OnPrefsLoadedListener listener) {
        return sExecutor.submit(new Callable<SharedPreferences>() {
            @Override
            public SharedPreferences call() {
                SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                if (listener != null) {
                    // Runs on the executor thread, and an exception thrown here fails the Future.
                    listener.onPrefsLoaded(prefs);
                }
                return prefs;
            }
        });
    }
}
