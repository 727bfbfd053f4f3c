/*
 * Reports a throwable from an Rx chain in two places: to the app log together with its message,
 * and to Crashlytics as a non-fatal exception.
 */
package com.melvatia.drumpadmachine.rx;

import com.melvatia.drumpadmachine.utils.Logger2;

/**
 * Utility class to handle errors that came to RX handler
 *
 */

public class RxErrorHandler {

    private static final String TAG = "RX." + RxErrorHandler.class.getSimpleName();

    public static void handleError(Throwable data) {
        Logger2.logException(TAG, "Error during RX call: " + data.getMessage(), data);
        com.crashlytics.android.Crashlytics.logException(data);
    }
}
