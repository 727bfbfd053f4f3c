package com.sina;

import android.app.Activity;

/**
 * Stand-in for the com.sina SDK's activity helper (not served by any registry): attaching does
 * nothing.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void attach(Activity activity) {
    }
}
