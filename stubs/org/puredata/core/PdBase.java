/*
 * Stand-in for PureData for Android's PdBase (libpd), which no registry here serves and whose
 * native engine can't load on a host JVM. It plays the part of the app's patch for the messages the
 * app sends (no sound is made):
 * - "loadsamples <id>": bangs "samplesloaded" once <id>_01.wav .. <id>_48.wav are all found on the
 *   search path;
 * - "playCol<N> <sample>": answers "shotlength [ms, sample]" with the length of that sample's WAV;
 * - "stopCol<N> <sample>": answers "st <sample>";
 * - "docfolder", "recordfileprefix", "recordnumber" name the recording; "startaudiorecord [1]"
 *   starts it and "startaudiorecord [0]" writes <docfolder>/<prefix><number>.wav (silence as long
 *   as the recording, 44.1 kHz 16-bit stereo) and bangs "recordsaved".
 * Sends return 0 while a patch is open and the receiver name isn't empty, and -1 otherwise.
 * Messages go to the receiver set by setReceiver, for subscribed names only, on the main looper.
 */
package org.puredata.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PdBase {

    private static final int SAMPLES_PER_PRESET = 48;
    private static final int RECORD_SAMPLE_RATE = 44100;
    private static final int RECORD_CHANNELS = 2;

    private static final List<String> searchPath = new ArrayList<>();
    private static final Set<Integer> patches = new HashSet<>();
    private static final Set<String> subscriptions = new HashSet<>();
    private static final Map<String, String> symbols = new HashMap<>();
    private static int nextHandle = 1;
    private static PdReceiver receiver;
    private static String presetId;
    private static long recordStart = -1;
    private static Handler mainHandler;

    private PdBase() {
    }

    /**
     * x is cut to an int, so 3.9 asks about sample 3 and 0.5 gets no answer; the library passes
     * the float to the patch as it is.
     */
    public static synchronized int sendFloat(String recv, float x) {
        if (!accepts(recv)) {
            return -1;
        }
        int sample = (int) x;
        if (recv.startsWith("playCol") && sample > 0) {
            long length = sampleLengthMs(sample);
            if (length >= 0) {
                post("shotlength", new Object[]{(float) length, (float) sample});
            }
        } else if (recv.startsWith("stopCol") && sample > 0) {
            post("st", (float) sample);
        }
        return 0;
    }

    /**
     * Keeps the last symbol sent to each name, which is where writeRecording finds the folder,
     * prefix and number; the library keeps nothing on the Java side.
     */
    public static synchronized int sendSymbol(String recv, String symbol) {
        if (!accepts(recv)) {
            return -1;
        }
        symbols.put(recv, symbol);
        if ("loadsamples".equals(recv)) {
            presetId = symbol;
            if (samplesPresent()) {
                post("samplesloaded", null);
            }
        }
        return 0;
    }

    public static synchronized int sendList(String recv, Object... args) {
        if (!accepts(recv)) {
            return -1;
        }
        if ("startaudiorecord".equals(recv) && args != null && args.length == 1
                && args[0] instanceof Number) {
            if (((Number) args[0]).intValue() != 0) {
                recordStart = SystemClock.uptimeMillis();
            } else if (recordStart >= 0) {
                long length = SystemClock.uptimeMillis() - recordStart;
                recordStart = -1;
                if (writeRecording(length)) {
                    post("recordsaved", null);
                }
            }
        }
        return 0;
    }

    public static synchronized void clearSearchPath() {
        searchPath.clear();
    }

    public static synchronized void addToSearchPath(String path) {
        if (!searchPath.contains(path)) {
            searchPath.add(path);
        }
    }

    /**
     * Returns a handle of 1 or more. A file that can't be read throws, as the library does.
     */
    public static synchronized int openPatch(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("can't open patch " + path);
        }
        int handle = nextHandle++;
        patches.add(handle);
        return handle;
    }

    public static synchronized void closePatch(int handle) {
        patches.remove(handle);
    }

    /**
     * Drops a recording in progress without writing it, so no recordsaved follows; there is no
     * audio here to close.
     */
    public static synchronized void closeAudio() {
        recordStart = -1;
    }

    /**
     * Forgets the patches, the receiver and its subscriptions, the search path and the patch state.
     */
    public static synchronized void release() {
        patches.clear();
        subscriptions.clear();
        symbols.clear();
        searchPath.clear();
        receiver = null;
        presetId = null;
        recordStart = -1;
    }

    public static synchronized void setReceiver(PdReceiver pdReceiver) {
        receiver = pdReceiver;
    }

    /**
     * Always returns 0, where the library returns an error code when binding fails.
     */
    public static synchronized int subscribe(String symbol) {
        subscriptions.add(symbol);
        return 0;
    }

    private static boolean accepts(String recv) {
        return !patches.isEmpty() && recv != null && !recv.isEmpty();
    }

    private static File findOnSearchPath(String name) {
        for (String dir : searchPath) {
            File file = new File(dir, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static String sampleName(int sample) {
        return String.format(Locale.US, "%s_%02d.wav", presetId, sample);
    }

    private static boolean samplesPresent() {
        for (int sample = 1; sample <= SAMPLES_PER_PRESET; sample++) {
            if (findOnSearchPath(sampleName(sample)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Length in ms of the loaded preset's WAV for the sample, or -1 when it isn't there or isn't a
     * WAV file.
     */
    private static long sampleLengthMs(int sample) {
        if (presetId == null) {
            return -1;
        }
        File file = findOnSearchPath(sampleName(sample));
        if (file == null) {
            return -1;
        }
        try (InputStream in = new FileInputStream(file)) {
            return wavLengthMs(new DataInputStream(in));
        } catch (IOException e) {
            return -1;
        }
    }

    private static long wavLengthMs(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            return -1;
        }
        readIntLE(in);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            return -1;
        }
        long byteRate = -1;
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "US-ASCII");
            long size = readIntLE(in) & 0xffffffffL;
            if ("fmt ".equals(chunk)) {
                byte[] fmt = new byte[(int) size];
                in.readFully(fmt);
                if (fmt.length < 12) {
                    return -1;
                }
                byteRate = (fmt[8] & 0xff) | (fmt[9] & 0xff) << 8 | (fmt[10] & 0xff) << 16
                        | (long) (fmt[11] & 0xff) << 24;
            } else if ("data".equals(chunk)) {
                // At 44.1 kHz 16-bit stereo the byte rate is 176400, so a 352800-byte data chunk
                // gives 2000 ms.
                return byteRate > 0 ? size * 1000 / byteRate : -1;
            } else {
                in.skipBytes((int) size);
            }
            if (size % 2 == 1) {
                in.skipBytes(1);
            }
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new IOException("end of file");
        }
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    private static boolean writeRecording(long lengthMs) {
        String folder = symbols.get("docfolder");
        if (folder == null) {
            return false;
        }
        String name = symbols.getOrDefault("recordfileprefix", "") + symbols.getOrDefault("recordnumber", "");
        File file = new File(folder, name + ".wav");
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        int blockAlign = RECORD_CHANNELS * 2;
        // For 1500 ms this is 66150 frames, so 264600 bytes of zeros.
        long frames = Math.max(0, lengthMs) * RECORD_SAMPLE_RATE / 1000;
        long dataSize = frames * blockAlign;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes("US-ASCII"));
            writeIntLE(out, (int) (36 + dataSize));
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeIntLE(out, 16);
            writeShortLE(out, 1);
            writeShortLE(out, RECORD_CHANNELS);
            writeIntLE(out, RECORD_SAMPLE_RATE);
            writeIntLE(out, RECORD_SAMPLE_RATE * blockAlign);
            writeShortLE(out, blockAlign);
            writeShortLE(out, 16);
            out.write("data".getBytes("US-ASCII"));
            writeIntLE(out, (int) dataSize);
            byte[] silence = new byte[8192];
            for (long left = dataSize; left > 0; left -= silence.length) {
                out.write(silence, 0, (int) Math.min(silence.length, left));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeIntLE(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void writeShortLE(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
    }

    /**
     * Queues a message from the patch for the current receiver: a bang when value is null, a list
     * for an array, a float otherwise. A receiver replaced or released meanwhile gets nothing.
     */
    private static void post(final String source, final Object value) {
        final PdReceiver target = receiver;
        if (target == null || !subscriptions.contains(source)) {
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> {
            synchronized (PdBase.class) {
                if (receiver != target) {
                    return;
                }
            }
            if (value == null) {
                target.receiveBang(source);
            } else if (value instanceof Object[]) {
                target.receiveList(source, (Object[]) value);
            } else {
                target.receiveFloat(source, (Float) value);
            }
        });
    }
}
