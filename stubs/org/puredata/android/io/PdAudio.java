/*
 * Stand-in for PureData for Android's PdAudio (libpd's audio output), which no registry here
 * serves and whose native engine can't load on a host JVM. It keeps the initialised and running
 * state; no sound is produced.
 */
package org.puredata.android.io;

import android.content.Context;

import java.io.IOException;

public class PdAudio {

    private static boolean initialized;
    private static boolean running;

    public static synchronized void initAudio(int sampleRate, int inChannels, int outChannels,
                                              int ticksPerBuffer, boolean restart) throws IOException {
        if (sampleRate <= 0 || inChannels < 0 || outChannels < 0 || ticksPerBuffer <= 0) {
            throw new IOException("bad audio parameters");
        }
        running = false;
        initialized = true;
    }

    /**
     * Audio runs only after initAudio; before it, or after release, this does nothing.
     */
    public static synchronized void startAudio(Context context) {
        running = initialized;
    }

    public static synchronized void stopAudio() {
        running = false;
    }

    public static synchronized void release() {
        running = false;
        initialized = false;
    }
}
