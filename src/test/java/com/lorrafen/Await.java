/*
 * Test helper that polls a condition: each round sleeps 10 ms so other threads can work, then runs
 * the main looper's pending tasks. After at most 2000 rounds, about 20 s of sleep, it returns the
 * condition's last value, so callers assert the result.
 */
package com.lorrafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (work on Rx's threads comes back to it). */
public final class Await {

    public static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }
}
