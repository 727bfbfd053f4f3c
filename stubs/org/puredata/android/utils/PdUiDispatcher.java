/*
 * Stand-in for PureData for Android's PdUiDispatcher (libpd), which no registry here serves. The
 * stand-in PdBase already delivers the patch's messages on the main looper, so this only prints.
 */
package org.puredata.android.utils;

import android.util.Log;

import org.puredata.core.utils.PdDispatcher;

public class PdUiDispatcher extends PdDispatcher {

    private static final String TAG = "PdUiDispatcher";

    public PdUiDispatcher() {
    }

    @Override
    public void print(String s) {
        Log.i(TAG, s);
    }
}
