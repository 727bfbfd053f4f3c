/*
 * Keeps the last saved preset list in memory and pushes each save into a replaying subject, so
 * one-shot reads and observers see the same latest list.
 */
package com.melvatia.drumpadmachine.cache;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;

import javax.inject.Inject;

public class PresetMemoryCache implements PresetCache {

    private static final String TAG = "e";

    /**
     * Null until the first save; while it is, loadOnce completes empty.
     */
    private PresetListDTO presets;

    /**
     * A BehaviorSubject replays its latest value to each new subscriber and emits nothing before
     * the first save.
     */
    private io.reactivex.subjects.BehaviorSubject<PresetListDTO> subject = io.reactivex.subjects.BehaviorSubject.create();

    @Inject
    public PresetMemoryCache() {
        //empty
    }

    @Override
    public void savePresets(PresetListDTO presets) {
        // The argument must not be null, because this line reads it; a null preset list is logged
        // as 0.
        Logger2.debug(TAG, String.format("Save presets in memory cache, saved %s presets", presets.getPresets() != null ? presets.getPresets().size() : 0));

        this.presets = presets;
        subject.onNext(this.presets);
    }

    @Override
    public Maybe<PresetListDTO> loadOnce() {
        Logger2.debug(TAG, String.format("Requested presets from memory cache, size: %s", presets != null && presets.getPresets() != null ?  this.presets.getPresets().size() : 0));

        return presets == null ? Maybe.<PresetListDTO>empty() : Maybe.just(presets);
    }

    @Override
    public Observable<PresetListDTO> observe() {
        Logger2.debug(TAG, "Requested presets as observable");
        return subject;
    }
}
