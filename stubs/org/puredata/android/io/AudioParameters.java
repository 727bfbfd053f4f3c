/*
 * Stand-in for PureData for Android's AudioParameters, which no registry here serves. There is no
 * audio device to query: init only records that it ran.
 */
package org.puredata.android.io;

import android.content.Context;

public class AudioParameters {

    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}
