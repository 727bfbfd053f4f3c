/*
 * Stand-in for PureData for Android's AudioParameters, which no registry here serves. There is no
 * audio device to query: init does nothing.
 */
package org.puredata.android.io;

import android.content.Context;

public class AudioParameters {

    public static void init(Context context) {
    }
}
