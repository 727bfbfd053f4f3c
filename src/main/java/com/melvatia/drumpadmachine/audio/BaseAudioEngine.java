package com.melvatia.drumpadmachine.audio;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Shared listener registry and pad-to-slot mapping for concrete engines.
 */
public abstract class BaseAudioEngine implements AudioEngine {

    final SparseArray<EffectSlot> slots = new SparseArray<>(12);

    /**
     * Notifies lock this list while iterating. A listener must not add or remove listeners from
     * inside its callback.
     */
    final List<EngineListener> listeners = Collections.synchronizedList(new ArrayList<EngineListener>());

    @Override
    public void addListener(EngineListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(EngineListener listener) {
        synchronized (listeners) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Callbacks run on the caller's thread while the list lock is held.
     */
    protected void notifyShotLength(int engineId, int number, long currentTime) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onShotLength(engineId, number, currentTime);
            }
        }
    }

    protected void notifyPadStarted(int engineId, int number) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onPadStarted(engineId, number);
            }
        }
    }

    protected void notifyPadStopped(int engineId, int number) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onPadStopped(engineId, number);
            }
        }
    }

    protected void notifyRecordSaved(String path) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onRecordSaved(path);
            }
        }
    }
    protected void notifySamplesLoaded() {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onSamplesLoaded();
            }
        }
    }

    @Override
    public void release() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @Override
    public void setEffectGroup(int number, int group, boolean isAlternate) {
        EffectSlot oldSlot = getSlot(number, isAlternate);
        oldSlot.pads.add(group);
    }

    private EffectSlot getSlot(int number, boolean isAlternate){
        EffectSlot slot = slots.get(number);
        if (slot == null) {
            slot = new EffectSlot();
            slot.id = number;
            slot.group = isAlternate;
            slots.append(number, slot);
        }
        return slot;
    }

    // returns the id of the slot containing the pad, or -1
    protected int getPresetForPad(int pad) {
        // SparseArray iterates in ascending key order, so a pad in several slots maps to the
        // lowest id.
        for (int i = 0; i < slots.size(); i++) {
            EffectSlot slot = slots.valueAt(i);
            if (slot.pads.contains(pad)) {
                return slot.id;
            }
        }
        return -1;
    }

    private class EffectSlot {
        int id;
        boolean group;
        HashSet pads = new HashSet(4);
    }

}
