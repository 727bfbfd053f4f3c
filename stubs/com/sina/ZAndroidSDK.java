package com.sina;

import android.content.Context;

/**
 * Stand-in for the com.sina SDK entry point (not served by any registry): starting it does
 * nothing.
 */
public final class ZAndroidSDK {

    private ZAndroidSDK() {
    }

    public static void init(Context context) {
    }
}
