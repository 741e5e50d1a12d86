package com.garnelix.harmonyhub.sdk.imp;

import java.lang.reflect.Field;
import java.util.ArrayDeque;

/**
 * The SDK's events wait in a static queue, one posted runnable each on the main looper. Robolectric
 * drops the main looper's messages between tests, so events that an earlier test's threads
 * published outlive it in the queue, and each later post would deliver an older event. A test
 * starts as a new app process would: with none pending.
 */
public final class PendingEvents {

    private PendingEvents() {
    }

    public static void dropAll() {
        try {
            Field queue = EventManager.class.getDeclaredField("queue");
            queue.setAccessible(true);
            ArrayDeque<?> events = (ArrayDeque<?>) queue.get(null);
            synchronized (events) {
                events.clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
