/*
 * Stand-in for PureData for Android's PdAudio (libpd's audio output), which no registry here
 * serves and whose native engine can't load on a host JVM. There is no audio output: every call
 * does nothing.
 */
package org.puredata.android.io;

import android.content.Context;

import java.io.IOException;

public class PdAudio {

    /**
     * Never throws; the library's throws when audio can't be opened.
     */
    public static void initAudio(int sampleRate, int inChannels, int outChannels,
                                 int ticksPerBuffer, boolean restart) throws IOException {
    }

    public static void startAudio(Context context) {
    }

    public static void stopAudio() {
    }

    public static void release() {
    }
}
