/*
 * Keeps the listener list and the group-to-pad table that engine implementations share. Subclasses
 * report engine events through the notify methods, which call each registered listener in
 * registration order while holding the list's lock. The same lock guards add, remove and release.
 * addPadToGroup fills a table of slots keyed by group, and getGroupForPad reads it back so raw pad
 * numbers from the engine can be reported with their group.
 */
package com.melvatia.drumpadmachine.audio;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class BaseAudioEngine implements AudioEngine {

    /**
     * Slots are keyed by group number; SparseArray keeps its keys sorted, so scans run in
     * ascending group order.
     */
    final SparseArray<EffectSlot> slots = new SparseArray<>(12);

    final List<EngineListener> listeners = Collections.synchronizedList(new ArrayList<EngineListener>());

    @Override
    public void addListener(EngineListener listener) {
        synchronized (listeners) {
            // Null and already registered listeners are ignored, so each listener is called at
            // most once per event.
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

    protected void notifyShotLength(int group, int sample, long length) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onShotLength(group, sample, length);
            }
        }
    }

    protected void notifyPadStopped(int group, int sample) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onPadStopped(group, sample);
            }
        }
    }

    protected void notifyLoopTick(int group, int step) {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                listener.onLoopTick(group, step);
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
    public void addPadToGroup(int group, int pad, boolean loop) {
        EffectSlot slot = getSlot(group, loop);
        slot.pads.add(pad);
    }

    private EffectSlot getSlot(int group, boolean loop){
        // The loop flag is only recorded when a group's slot is first created; later calls with a
        // different flag leave it unchanged.
        EffectSlot slot = slots.get(group);
        if (slot == null) {
            slot = new EffectSlot();
            slot.id = group;
            slot.loop = loop;
            slots.append(group, slot);
        }
        return slot;
    }

    // returns the group of the slot containing the pad, or -1
    protected int getGroupForPad(int pad) {
        // Returns the first slot in ascending group order that holds the pad; for example, with
        // pad 4 in groups 2 and 5 the result is 2.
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
        boolean loop;
        HashSet pads = new HashSet(4);
    }

}
