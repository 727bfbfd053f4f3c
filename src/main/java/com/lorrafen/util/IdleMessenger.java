/*
 * On the looper's next idle moment, puts one empty message at the front of its queue.
 */
package com.lorrafen.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Sends an empty message once the looper is idle, so a dismissed dialog's last message is replaced
 * in the looper's thread and no longer holds the dialog.
 */
public final class IdleMessenger {

    public static void postOnIdle(Looper looper) {
        // Looper.getQueue exists only from Android M, so older releases are skipped.
        if (looper == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final Handler handler = new Handler(looper);
        looper.getQueue().addIdleHandler(() -> {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage());
            // Returning false removes the idle handler after its first run.
            return false;
        });
    }
}
