/*
 * Wraps libpd setup and teardown and the three send primitives for engines built on Pure Data.
 * initAudio stores the context and opens the audio device. getFilesDir and extractRawResource
 * depend on that context, so they only work between initAudio and release. Each send method logs
 * before and after the send and reports success as a true return.
 */
package com.melvatia.drumpadmachine.audio.pd;

import android.content.Context;
import android.util.Log;

import com.melvatia.drumpadmachine.audio.BaseAudioEngine;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.puredata.android.io.AudioParameters;
import org.puredata.android.io.PdAudio;
import org.puredata.core.PdBase;
import org.puredata.core.utils.IoUtils;

public abstract class PdEngineBase extends BaseAudioEngine  {

    protected static final String TAG = "b";

    protected Context context;

    protected boolean sendSymbol(String receiver, String symbol) {
        Log.d(TAG, String.format("Sending symbol to receiver [%s]", receiver));
        // libpd returns 0 when the message was accepted; any other code becomes false here and in
        // the other send methods.
        int sendResult = PdBase.sendSymbol(receiver, symbol);

        Log.d(TAG, String.format("Sending symbol to receiver [%s]: %s, with result code %s",
                receiver,
                sendResult == 0 ? "success" : "failed",
                "" + sendResult));

        return sendResult == 0;
    }

    protected boolean sendFloat(String receiver, float value) {
        Log.d(TAG, String.format("Sending float value [%s] to receiver [%s]", "" + value, receiver));

        int sendResult = PdBase.sendFloat(receiver, value);
        Log.d(TAG, String.format("Sending float value [%s] to receiver [%s]: %s, with result code %s",
                "" + value,
                receiver,
                sendResult == 0 ? "success" : "failed",
                "" + sendResult));

        return sendResult == 0;
    }

    protected boolean sendList(String receiver, Object... args) {
        Log.d(TAG, String.format("Sending list to receiver [%s]", receiver));

        int sendResult = PdBase.sendList(receiver, args);
        Log.d(TAG, String.format("Sending list to receiver [%s]: %s, with result code %s",
                receiver,
                sendResult == 0 ? "success" : "failed",
                "" + sendResult));

        return sendResult == 0;
    }

    public void initAudio(Context context) {
        this.context = context;

        AudioParameters.init(context);

        int sampleRate = 44100;
        try {
            Log.d(TAG, String.format("Try to init PdAudio with sample rate [%s]", "" + sampleRate));
            // Opens audio at 44100 Hz with no input channels, two output channels, one tick per
            // buffer, and the restart flag set.
            PdAudio.initAudio(sampleRate, 0, 2, 1, true);

            Log.d(TAG, "PdAudio successfully initialized");
        } catch (IOException e) {
            // The failure is only logged; callers carry on as if audio were set up.
            Log.d(TAG, "PdAudio failed during initialization");
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Releases audio before PdBase, then drops the context, so later mute, unmute or
        // getFilesDir calls have no context to use.
        PdAudio.release();
        PdBase.release();
        context = null;
        super.release();
    }

    @Override
    public void unmute() {
        // These start and stop the audio stream itself; PdEngine overrides both to toggle the
        // patch's silence receiver instead.
        PdAudio.startAudio(context);
    }

    @Override
    public void mute() {
        PdAudio.stopAudio();
    }

    protected File getFilesDir() {
        return context.getFilesDir();
    }

    protected List<File> extractRawResource(int rawResId, File destinationFolder, boolean deleteZipAfterExtracting) throws IOException {
        // The list may be null or empty; either case only logs a warning and is returned as is.
        List<File> extractedFiles = IoUtils.extractZipResource(context.getResources().openRawResource(rawResId), destinationFolder, deleteZipAfterExtracting);
        if (extractedFiles != null && extractedFiles.size() > 0) {
            Log.d(TAG, String.format("From RawResId [%s] was successfully extracted %s files into %s", "" + rawResId, "" + extractedFiles.size(), destinationFolder.getAbsolutePath()));
            for (File file : extractedFiles) {
                Log.v(TAG, String.format("%s -> %s", file.getName(), destinationFolder.getAbsolutePath()));
            }
        } else {
            Log.w(TAG, String.format("No files to extract from RawResId [%s] into %s", "" + rawResId, destinationFolder.getAbsolutePath()));
        }

        return extractedFiles;
    }
}
