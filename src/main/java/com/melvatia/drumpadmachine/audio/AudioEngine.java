package com.melvatia.drumpadmachine.audio;

import android.content.Context;

import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

/**
 * Playback engine contract. EffectsManager addresses pads and columns as 1 to 12.
 */
public interface AudioEngine {

    /**
     * For shot and stop events PdEngine passes the group from getGroupForPad (-1 if none) as the
     * first argument, but for tick events it passes the column number of the receiver.
     */
    interface EngineListener {
        void onShotLength(int group, int sample, long length);
        void onPadStopped(int group, int sample);
        void onLoopTick(int group, int step);
        void onRecordSaved(String path);
        void onSamplesLoaded();
    }

    void loadPreset(Context context, PresetInfoDTO presetInfoDTO);
    void reloadPreset(Context context, PresetInfoDTO presetInfoDTO);
    void release();

    void addListener(EngineListener listener);
    void removeListener(EngineListener listener);

    void setPlayColumn(int column, int sample, boolean loop);
    void stopColumn(int column, int sample);
    void setPadStopped(int column, int sample);

    void setEffectPosition(int effectIndex, float x, float y);
    void addPadToGroup(int group, int pad, boolean loop);

    void enableEffectPad(int number, int column);
    void disableEffectPad(int number, int column);
    void activateEffect(int number);
    void deactivateEffect(int number);
    void unmute();
    void mute();

    boolean startRecording(String path);
    void stopRecording();
    boolean isRecording();
    void resetPads();
}
