/*
 * Holds the current preset's effect settings and mirrors changes into the audio engine: per-effect
 * pad sets, XY positions and on/off flags, keyed by effect number. A pad change resends a
 * 12-column mask, activation resends the mask and then switches the effect on, and position
 * changes are forwarded as they are stored. saveEffects writes all three maps as one JSON string
 * in the fxs preferences under the preset id. loadEffects replays that string through the same
 * setters so the engine ends up matching. Most state access synchronizes on this instance.
 */
package com.melvatia.drumpadmachine.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.text.TextUtils;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.audio.AudioEngine;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EffectsManager {

    private static final String TAG = "a";

    Gson gson = new GsonBuilder().create();

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Set<Integer>> effectPads = new HashMap<>(4);

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, PointF> effectPositions = new HashMap<>(4);

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> effectActive = new HashMap<>(4);

    private final AudioEngine audioEngine;

    public EffectsManager(AudioEngine audioEngine) {
        this.audioEngine = audioEngine;
    }

    public synchronized void addEffectPad(int effectNumber, int pad) {
        Set<Integer> pads = effectPads.get(effectNumber);
        if (pads == null) {
            pads = new HashSet<>(12);
            effectPads.put(effectNumber, pads);
        }

        // A pad already in the set sends nothing; a new one resends the whole mask, even while the
        // effect is off.
        if (!pads.contains(pad)) {
            pads.add(pad);
            applyEffectPads(effectNumber, pads);
        }
    }

    public synchronized void removeEffectPad(int effectNumber, int pad) {
        Set<Integer> pads = effectPads.get(effectNumber);
        if (pads == null) {
            pads = new HashSet<>(12);
            effectPads.put(effectNumber, pads);
        }

        // Removing the last pad leaves an empty set, which applyEffectPads treats as all pads: {3}
        // minus 3 enables columns 1 to 12.
        if (pads.contains(pad)) {
            pads.remove(pad);
            applyEffectPads(effectNumber, pads);
        }
    }

    public synchronized void setEffectPosition(int effectNumber, float x, float y) {
        // The position is forwarded first and then stored, so getEffectPosition returns what the
        // engine was last sent.
        audioEngine.setEffectPosition(effectNumber, x, y);
        effectPositions.put(effectNumber, new PointF(x, y));
    }

    public synchronized PointF getEffectPosition(int effectNumber) {
        PointF point = effectPositions.get(effectNumber);
        if (point == null) {
            // The centre default is stored but not sent to the engine, and the returned PointF is
            // the stored object, so changing it changes the saved position.
            point = new PointF(0.5f, 0.5f);
            effectPositions.put(effectNumber, point);
        }

        return point;
    }

    public synchronized Set<Integer> getEffectPads(int effectNumber) {
        Set<Integer> pads = effectPads.get(effectNumber);
        if (pads == null) {
            // An unknown effect gets a fresh empty set that is not stored; a known effect returns
            // the live set, so edits to it skip the engine.
            return new HashSet<>();
        }
        return pads;
    }

    public synchronized void setEffectActive(int effect, boolean active) {
        Boolean currentActive = effectActive.get(effect);
        // A missing flag counts as a change, so the first call for an effect always reaches the
        // engine, even with false.
        if (currentActive == null || currentActive != active) {
            effectActive.put(effect, active);

            if (active) {
                // The mask is resent before activation so the effect starts on the right columns.
                applyEffectPads(effect, getEffectPads(effect));
                audioEngine.activateEffect(effect);
            } else {
                audioEngine.deactivateEffect(effect);
            }
        }
    }

    // an empty pad set means the effect applies to every pad
    private synchronized void applyEffectPads(int effect, Set<Integer> pads) {
        if (pads != null && pads.size() > 0) {
            // Pads {2, 5} enable columns 2 and 5 and disable the other ten.
            for (int i = 1; i <= 12; i++) {
                if (pads.contains(i)) {
                    audioEngine.enableEffectPad(effect, i);
                } else {
                    audioEngine.disableEffectPad(effect, i);
                }
            }

        } else {
            for (int i = 1; i <= 12; i++) {
                audioEngine.enableEffectPad(effect, i);
            }
        }
    }

    public boolean isEffectActive(int effectNumber) {
        // Unknown effects read as off.
        Boolean active = effectActive.get(effectNumber);
        return active != null && active;
    }

    public void saveEffects(int presetId) {
        try {
            SharedPreferences preferences = DrumPadMachineApplication.getInstance()
                    .getSharedPreferences("fxs", Context.MODE_PRIVATE);

            SavedEffects savedEffects = new SavedEffects();
            synchronized (this) {
                // Shallow copies are taken under the lock; toJson then runs outside it on these
                // copies.
                savedEffects.pads = (HashMap<Integer, Set<Integer>>) effectPads.clone();
                savedEffects.active = (HashMap<Integer, Boolean>) effectActive.clone();
                savedEffects.positions = (HashMap<Integer, PointF>) effectPositions.clone();
            }
            // apply() queues the write without waiting for it.
            preferences.edit().putString("" + presetId, gson.toJson(savedEffects)).apply();

        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't save effects for preset with id %s due reason: %s", presetId, e.getMessage()), e);
        }
    }

    public void loadEffects(int presetId) {
        try {
            SharedPreferences preferences = DrumPadMachineApplication.getInstance()
                    .getSharedPreferences("fxs", Context.MODE_PRIVATE);

            String effectsString = preferences.getString("" + presetId, "");

            // When nothing is saved, the current effects are left untouched.
            if (TextUtils.isEmpty(effectsString)) {
                return;
            }

            SavedEffects savedEffects = gson.fromJson(effectsString, SavedEffects.class);

            synchronized (this) {
                effectPads.clear();

                if (savedEffects.pads != null) {
                    for (Map.Entry<Integer, Set<Integer>> entry : savedEffects.pads.entrySet()) {
                        for (int pad : entry.getValue()) {
                            // Each addEffectPad resends the mask for that effect, so the engine
                            // follows the restored pads one by one.
                            addEffectPad(entry.getKey(), pad);
                        }
                    }
                }

                // Pads are restored before activation so setEffectActive sends the restored mask.
                // Clearing first makes every saved flag count as a change. Effects on now are turned
                // off in the engine first, so one the saved state lacks doesn't stay on there.
                for (Integer effect : effectActive.keySet()) {
                    // Putting a value for a key already in the map does not change its structure,
                    // so this loop over keySet can update flags as it goes.
                    setEffectActive(effect, false);
                }
                effectActive.clear();

                if (savedEffects.active != null) {
                    for (Map.Entry<Integer, Boolean> entry : savedEffects.active.entrySet()) {
                        setEffectActive(entry.getKey(), entry.getValue());
                    }
                }

                effectPositions.clear();

                if (savedEffects.positions != null) {
                    for (Map.Entry<Integer, PointF> entry : savedEffects.positions.entrySet()) {
                        // Effects without a saved position are cleared here and fall back to the
                        // 0.5, 0.5 default on the next getEffectPosition, which is not sent to the
                        // engine.
                        setEffectPosition(entry.getKey(), entry.getValue().x, entry.getValue().y);
                    }
                }
            }

        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't save effects for preset with id %s due reason: %s", presetId, e.getMessage()), e);
        }
    }

    // JSON keys match the stored preferences format
    private class SavedEffects {
        /**
         * Changing a key makes earlier saved strings load with that field null, which loadEffects
         * skips.
         */
        @SerializedName("a")
        HashMap<Integer, Set<Integer>> pads;
        @SerializedName("b")
        HashMap<Integer, PointF> positions;
        @SerializedName("c")
        HashMap<Integer, Boolean> active;
    }

}
