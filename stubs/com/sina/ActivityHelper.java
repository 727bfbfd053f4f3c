package com.sina;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the com.sina SDK's activity helper (not served by any registry): it remembers the
 * activity it was last attached to, without keeping it alive, and does nothing else.
 */
public final class ActivityHelper {

    private static WeakReference<Activity> attached = new WeakReference<>(null);

    private ActivityHelper() {
    }

    public static void attach(Activity activity) {
        attached = new WeakReference<>(activity);
    }
}
