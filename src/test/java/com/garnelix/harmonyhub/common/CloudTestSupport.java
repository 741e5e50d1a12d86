package com.garnelix.harmonyhub.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import cloud.CloudStandIn;

/** Starts the cloud stand-in for a test and waits for the app's answers from it. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    public static CloudStandIn startCloud() throws Exception {
        return new CloudStandIn().start(0, 0);
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
