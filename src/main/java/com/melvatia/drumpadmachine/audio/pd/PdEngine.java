/*
 * Drives a Pure Data patch through libpd: initAudio unpacks and opens the patch, registers a
 * receiver, subscribes to the patch's senders and then starts audio. Calls from the app become
 * float, symbol and list messages to named receivers, such as playColN, stopColN and per-effect
 * receivers built from the effect number. Messages coming back from the patch become listener
 * events: pad shot lengths and stops are mapped to their group, 8bitN values become loop ticks for
 * column N, and the recordsaved and samplesloaded bangs finish recording and preset loading.
 * Loading has two phases: loadPreset mutes and stops the clock, and the samplesloaded bang later
 * runs initSequencer to restore both.
 */
package com.melvatia.drumpadmachine.audio.pd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.drumpad.machine.maker.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.puredata.android.io.PdAudio;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;

public class PdEngine extends PdEngineBase {

    /**
     * Set by startRecording and handed to listeners when the patch bangs recordsaved.
     */
    private String recordPath;

    /**
     * True from a successful startRecording until the recordsaved bang; stopRecording does not
     * clear it.
     */
    private boolean recording;

    /**
     * Read by initSequencer for bpm and loop length, so loadPreset must run before the patch bangs
     * samplesloaded.
     */
    private PresetInfoDTO currentPreset;

    private boolean samplesLoaded = false;

    private boolean sequencerStarted = false;

    /**
     * Stays -1 when opening the patch fails, and release then skips closing it.
     */
    private int patchHandle = -1;

    public PdEngine(Context context){
        initAudio(context);
    }

    @Override
    public void loadPreset(Context context, PresetInfoDTO presetInfoDTO) {
        this.currentPreset = presetInfoDTO;

        // add the preset's download folder to the pd search path
        DrumPadMachineApplication.getInstance().getPresetManager().setCurrentPresetId(presetInfoDTO.getId());
        // Clearing first means the folder of a previously loaded preset is no longer searched; it
        // also removes the files directory added in initAudio.
        PdBase.clearSearchPath();
        PdBase.addToSearchPath(new File(AppUtils.getDownloadDir(DrumPadMachineApplication.getInstance(), presetInfoDTO.getId() + "")).getAbsolutePath());

        // Mutes output and stops the clock while the new samples load; initSequencer sends 1 to
        // both once the patch reports that loading is done.
        sendFloat("silence", 0);
        sendFloat("startmetro", 0);

        // Every load, including reloadPreset and a second preset in the same engine, sends
        // loadsamples again: only the patch's "samplesloaded" turns sound and clock back on.
        samplesLoaded = false;
        if (!samplesLoaded){
            // The record settings are only sent when the loadsamples message was accepted, and
            // samplesLoaded then only means the message went out, not that loading finished.
            if (sendSymbol("loadsamples", presetInfoDTO.getId() + "")) {

                sendSymbol("recordfileprefix", "1");
                sendSymbol("recordnumber", "1");

                samplesLoaded = true;
            }
        }
    }

    @Override
    public void reloadPreset(Context context, PresetInfoDTO presetInfoDTO) {
        loadPreset(context, presetInfoDTO);
    }

    /**
     * Runs from the samplesloaded bang. It sends tempo and loop length first so the clock starts
     * with the new preset's values, then unmutes and starts the clock before telling listeners.
     */
    protected void initSequencer() {
        sendFloat("bpm", currentPreset.getBpm());
        sendFloat("length", currentPreset.getLoopLength());

        Log.d(TAG, "System initialized with samples, ready to play");

        sendFloat("silence", 1);
        sendFloat("startmetro", 1);

        notifySamplesLoaded();
    }

    @Override
    public void initAudio(Context context) {
        super.initAudio(context);

        try {
            File dir = getFilesDir();

            Log.d(TAG, String.format("Unpacking resources into %s", dir.getAbsolutePath()));

            // Unpacks the bundled zip into the files directory, which is then put on the search
            // path so the patch is found there.
            extractRawResource(R.raw.advanced_pd, dir, true);

            PdBase.addToSearchPath(dir.getAbsolutePath());

            File pd = new File(dir, "padsmixer_ios.pd");
            patchHandle = PdBase.openPatch(pd.getAbsolutePath());


            Log.d(TAG, String.format("Path file open from %s with handle %s", pd.getAbsolutePath(), "" + patchHandle));

            PdBase.setReceiver(new PdUiDispatcher() {

                @Override
                public void print(String s) {
                    Log.d(TAG, s);
                }

                @Override
                public synchronized void receiveFloat(String symbol, float x) {
                    super.receiveFloat(symbol, x);

                    // pdbit, clock and 8bit come very often, so they are not printed
                    if (TextUtils.isEmpty(symbol)) return;
                    if(!symbol.startsWith("8bit") && !symbol.equalsIgnoreCase("pdbit") && !symbol.equalsIgnoreCase("clock"))
                        print("Received Float: " + symbol + " [" + x + "]");

                    // ss reports a pad that was shot, with no length known yet, so listeners get
                    // -1; the float is truncated to the pad number, so 5.0 gives pad 5.
                    if ("ss".equalsIgnoreCase(symbol)) {
                        int number = (int) x;
                        notifyShotLength(getGroupForPad(number), number, -1);
                    }
                    // st = shot stopped
                    if ("st".equalsIgnoreCase(symbol)) {
                        int number = (int) x;
                        notifyPadStopped(getGroupForPad(number), number);
                    }

                    // 8bitN carries a value for column N (1 to 12)
                    if(symbol.startsWith("8bit")) {
                        // "8bit7" gives column 7. A suffix that doesn't parse yields -1 and is
                        // ignored.
                        int column = CommonUtils.parseIntOrDefault(symbol.replace("8bit", ""), -1);
                        if (column >= 0) {
                            // Unlike ss and st, the first argument here is the column number, and the
                            // rounded value is the second.
                            notifyLoopTick(column, Math.round(x));
                        }
                    }
                }

                @Override
                public synchronized void receiveSymbol(String symbol, String value) {
                    super.receiveSymbol(symbol, value);
                    print("Received Symbol : " + symbol + " [" + value + "]");
                }

                @Override
                public synchronized void receiveBang(String symbol) {
                    super.receiveBang(symbol);

                    if(!symbol.startsWith("8bit") && !symbol.equalsIgnoreCase("pdbit") && !symbol.equalsIgnoreCase("clock"))
                        print("Received Bang : " + symbol);
                    // recordPath still holds the path from the last startRecording; clearing
                    // recording here is what ends isRecording.
                    if ("recordsaved".equalsIgnoreCase(symbol)) {
                        notifyRecordSaved(recordPath);
                        recording = false;
                    }
                    if ("samplesloaded".equalsIgnoreCase(symbol)) {
                        initSequencer();
                    }
                }

                @Override
                public synchronized void receiveList(String symbol, Object... args) {
                    super.receiveList(symbol, args);

                    print("Received List : " + symbol + ": [" + Arrays.toString(args) + "]");

                    // shot length was received from any pad
                    if ("shotlength".equalsIgnoreCase(symbol) && args != null && args.length == 2) {
                        // The patch sends a list of length then pad; for example, [1200.7, 5]
                        // reports pad 5 with length 1200, the int cast dropping the fraction. Both
                        // elements must be Float for the casts to succeed.
                        float number = (Float) args[1];
                        long length = (long) (int) ((Float)args[0]).floatValue();

                        notifyShotLength(getGroupForPad((int) number), (int) number, length);
                    }
                }

                @Override
                public synchronized void receiveMessage(String symbol, String msg, Object... args) {
                    super.receiveMessage(symbol, msg, args);

                    print("Received Message: " + symbol);
                }
            });

            // subscribe to the patch's senders
            PdBase.subscribe("ss");
            PdBase.subscribe("st");

            PdBase.subscribe("clock");

            PdBase.subscribe("pdbit");

            // Only subscribed senders reach the receiver above, so 8bit1 to 8bit12 limit loop
            // ticks to columns 1 to 12.
            PdBase.subscribe("8bit1");
            PdBase.subscribe("8bit2");
            PdBase.subscribe("8bit3");
            PdBase.subscribe("8bit4");
            PdBase.subscribe("8bit5");
            PdBase.subscribe("8bit6");
            PdBase.subscribe("8bit7");
            PdBase.subscribe("8bit8");
            PdBase.subscribe("8bit9");
            PdBase.subscribe("8bit10");
            PdBase.subscribe("8bit11");
            PdBase.subscribe("8bit12");

            PdBase.subscribe("shotlength");

            PdBase.subscribe("recordsaved");
            PdBase.subscribe("samplesloaded");

            PdAudio.startAudio(this.context);

        } catch (IOException e) {
            // Reached when unpacking or opening the patch fails; the receiver, the subscriptions
            // and startAudio are then skipped, so no events reach listeners.
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // The patch and audio are closed before super.release releases PdAudio and PdBase and
        // clears the listeners.
        if (patchHandle >= 0) {
            PdBase.closePatch(patchHandle);
            PdBase.closeAudio();
        }
        super.release();
    }

    @Override
    public void unmute() {
        // Unlike the base class, this only toggles the patch's silence receiver, so the audio
        // stream and the clock keep running.
        sendFloat("silence", 1);
    }

    @Override
    public void mute() {
        sendFloat("silence", 0);
    }

    @Override
    public void enableEffectPad(int number, int column) {
        // Effect 2 on column 5 gives the receiver name "5col-reverb".
        String message = String.format("%scol" + effectSuffix(number), column);
        sendFloat(message, 1);
    }

    @Override
    public void disableEffectPad(int number, int column) {
        String message = String.format("%scol" + effectSuffix(number), column);
        sendFloat(message, 0);
    }

    @Override
    public void activateEffect(int number) {
        sendFloat(activeEffectName(number), 1);
    }

    @Override
    public void deactivateEffect(int number) {
        sendFloat(activeEffectName(number), 0);
    }

    @Override
    public void setEffectPosition(int number, float x, float y) {
        // Effect 3 sends x to delay-x and y to delay-y.
        sendFloat(effectPrefix(number) + "x", x);
        sendFloat(effectPrefix(number) + "y", y);
    }

    @Override
    public void addPadToGroup(int group, int pad, boolean loop) {
        super.addPadToGroup(group, pad, loop);
    }

    @Override
    public void setPlayColumn(int column, int sample, boolean loop) {
        if (loop && !sequencerStarted) {
            sequencerStarted = true;
        }
        // Column 3 with sample 16 sends 16 to "playCol3".
        sendFloat(String.format("playCol%s", column), sample);
    }

    @Override
    public void stopColumn(int column, int sample) {
        // Column 4 with sample 9 sends 9 to stopCol4.
        sendFloat(String.format("stopCol%s", column), sample);
    }

    @Override
    public void setPadStopped(int column, int sample) {
        // Goes straight to listeners without the patch, passing the column unchanged as the first
        // argument, with no getGroupForPad lookup.
        notifyPadStopped(column, sample);
    }

    @Override
    public boolean startRecording(String dest) {
        try {

            // For example, dest "/a" gives recordPath "/a/temp/11.wav".
            File tempDir = new File(dest, "temp");
            // docfolder is sent and the folder is added to the search path before the folder is
            // created; a later failure returns false without undoing either.
            if (!sendSymbol("docfolder", tempDir.getAbsolutePath())) return false;
            PdBase.addToSearchPath(tempDir.getAbsolutePath());

            if (!tempDir.exists()) {
                if (!tempDir.mkdirs()) return false;
            }

            File recordFile = new File(tempDir, "11.wav");
            // A leftover 11.wav from an earlier take is deleted; if it cannot be deleted,
            // recording is not started.
            if(recordFile.exists() && !recordFile.delete()) return false;


            recordPath = recordFile.getAbsolutePath();

            // recordPath has already been replaced at this point, even if the start message fails.
            if (!sendList("startaudiorecord", 1))
                return false;

            recording = true;

        } catch (Exception e) {
            // Any exception ends with false and leaves recording as it was.
            return false;
        }

        return recording;
    }

    @Override
    public void stopRecording() {
        if (recording) {
            // recording stays true until the patch bangs recordsaved.
            sendList("startaudiorecord", 0);
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void resetPads() {
        sendFloat("silencepad", 0);
        // stop every column
        for (int i=1; i<=12; i++)
            stopColumn(i, 0);
    }

    /**
     * Receivers toggled by activateEffect and deactivateEffect: 0 is filter, 1 flanger, 2 reverb
     * and 3 delay; other numbers give an empty name.
     */
    private String activeEffectName(int number) {
        switch (number) {
            case 0:
                return "activefilter";
            case 1:
                return "activeflanger";
            case 2:
                return "activereverb";
            case 3:
                return "activedelay";
            default:
                return "";
        }
    }

    /**
     * Prefix for setEffectPosition's x and y receivers, with the same numbering as
     * activeEffectName.
     */
    private String effectPrefix(int number) {
        switch (number) {
            case 0:
                return "filter-";
            case 1:
                return "flanger-";
            case 2:
                return "reverb-";
            case 3:
                return "delay-";
            default:
                return "";
        }
    }

    /**
     * Suffix for the per-column receivers of enableEffectPad and disableEffectPad, with the same
     * numbering.
     */
    private String effectSuffix(int number) {
        switch (number) {
            case 0:
                return "-filter";
            case 1:
                return "-flanger";
            case 2:
                return "-reverb";
            case 3:
                return "-delay";
            default:
                return "";
        }
    }
}
