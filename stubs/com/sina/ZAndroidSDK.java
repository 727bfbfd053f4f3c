package com.sina;

import android.content.Context;

/**
 * Stand-in for the com.sina SDK entry point (not served by any registry): it keeps the application
 * context the SDK is started with and does nothing else.
 */
public final class ZAndroidSDK {

    private static Context appContext;

    private ZAndroidSDK() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
