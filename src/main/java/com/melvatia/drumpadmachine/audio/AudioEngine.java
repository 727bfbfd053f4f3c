package com.melvatia.drumpadmachine.audio;

import android.content.Context;

import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;

/**
 * Playback engine contract. EffectsManager addresses pads and columns as 1 to 12.
 */
public interface AudioEngine {

    /**
     * For shot and start events PdEngine passes a slot id from getPresetForPad (-1 if none) as the
     * first argument, but for stop events it passes the pad number.
     */
    interface EngineListener {
        void onShotLength(int line, int number, long length);
        void onPadStarted(int line, int number);
        void onPadStopped(int line, int number);
        void onRecordSaved(String path);
        void onSamplesLoaded();
    }

    void loadPreset(Context context, PresetInfoDTO presetInfoDTO);
    void reloadPreset(Context context, PresetInfoDTO presetInfoDTO);
    void release();

    void addListener(EngineListener listener);
    void removeListener(EngineListener listener);

    void setPlayColumn(int column, int length, boolean setForAllColumns);
    void stopColumn(int column, int length);
    void setPadActive(int column, int number);

    void setEffectPosition(int effectIndex, float x, float y);
    void setEffectGroup(int number, int group, boolean isAlternate);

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
