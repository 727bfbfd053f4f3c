/*
 * Serves presets through two paths. getPresets starts at most one fallback load at a time and
 * returns the memory cache's stream. requestUpdates asks the network source for one list when
 * connectivity allows and relays it through a new subject for each call. The subscription field is
 * the only state kept between calls.
 */
package com.melvatia.drumpadmachine.presets;

import io.reactivex.Observable;

import com.melvatia.drumpadmachine.datasource.bundled.PresetSource;
import com.melvatia.drumpadmachine.network.PresetNetworkSource;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;

import javax.inject.Inject;

/**
 * Combines the memory-cached, file-cached and bundled preset lists and hands callers the cache's stream. Network
 * updates are fetched separately through requestUpdates.
 */
public class PresetListLoader {
    protected static final String TAG = "d";

    private PresetSource bundledPresetSource;
    private com.melvatia.drumpadmachine.cache.PresetCache memoryPresetCache;
    private com.melvatia.drumpadmachine.datasource.file.PresetCache filePresetCache;

    private PresetNetworkSource presetUpdateSource;
    /**
     * Holds the fallback load most recently started by getPresets; it is checked and replaced only
     * there.
     */
    private io.reactivex.disposables.Disposable subscription;
    private final SessionSettings connectivityChecker;

    @Inject
    public PresetListLoader(final PresetSource bundledPresetSource, com.melvatia.drumpadmachine.cache.PresetCache memoryPresetCache,
                            com.melvatia.drumpadmachine.datasource.file.PresetCache filePresetCache, PresetNetworkSource presetUpdateSource,
                            final SessionSettings connectivityChecker) {
        this.bundledPresetSource = bundledPresetSource;
        this.memoryPresetCache = memoryPresetCache;
        this.filePresetCache = filePresetCache;
        this.presetUpdateSource = presetUpdateSource;
        this.connectivityChecker = connectivityChecker;
    }

    public Observable<PresetListDTO> getPresets() {
        // concat subscribes to each source only after the previous one completes, and firstElement
        // stops at the first emitted list. The file cache is therefore read only when the memory
        // cache completes empty, and the bundled config only when both do.
        final Observable<PresetListDTO> memoryCached = memoryPresetCache.loadOnce().toObservable();
        final Observable<PresetListDTO> bundled = bundledPresetSource.observe();
        final Observable<PresetListDTO> fileCached = filePresetCache.observe();


        // A new combined load starts only when none exists yet or the previous one is disposed.
        // Otherwise repeated getPresets calls would stack loads.
        if (subscription == null || subscription.isDisposed()) {
            // acceptPresets ignores the merged result. Callers receive data through
            // memoryPresetCache.observe() below, and BundledPresetSource writes into a
            // cache.PresetCache through savePresets.
            subscription = Observable.concat(memoryCached, fileCached, bundled).firstElement().subscribe(PresetListLoader::acceptPresets, this::logLoadError);
        }

        // Returned whether or not a new load started, so repeated calls all receive whatever the
        // memory cache emits.
        return memoryPresetCache.observe();
    }

    public Observable<PresetListDTO> requestUpdates() {
        // A new subject for each call, so separate update requests never see each other's results.
        final io.reactivex.subjects.BehaviorSubject<PresetListDTO> networkEmitter = io.reactivex.subjects.BehaviorSubject.create();
        // When offline, the subject completes with no item, so subscribers see an empty successful
        // completion.
        if (connectivityChecker.isNetworkAvailable()) {
            Logger2.debug(TAG, "Request updates from network");
            // take(1) keeps only the first list and then completes, which completes the subject
            // through onUpdateCompleted; subscribeOn moves the network subscription to the IO
            // scheduler.
            presetUpdateSource.observe()
                              .take(1L)
                              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                              .subscribe(presets -> onUpdateReceived(networkEmitter, presets), error -> onUpdateFailed(networkEmitter, error), () -> onUpdateCompleted(networkEmitter));
        } else {
            Logger2.debug(TAG, "Request updates from network, but network temporary disabled skip updating");
            networkEmitter.onComplete();
        }


        // The BehaviorSubject replays its latest item to subscribers that arrive before it
        // terminates; after that, late subscribers receive only the completion or error.
        return networkEmitter;
    }

    /**
     * Logs the error, then forwards it, so requestUpdates callers receive onError instead of just
     * a log line.
     */
    private void onUpdateFailed(io.reactivex.subjects.BehaviorSubject<PresetListDTO> networkEmitter, Throwable e) throws Exception {
        logLoadError(e);
        networkEmitter.onError(e);
    }

    /**
     * Delivery to callers happens through memoryPresetCache.observe(), so nothing is needed here.
     */
    private static void acceptPresets(PresetListDTO presetList) throws Exception {
        // Intentionally empty
    }

    private static void onUpdateReceived(io.reactivex.subjects.BehaviorSubject<PresetListDTO> networkEmitter, PresetListDTO presets) throws Exception {
        networkEmitter.onNext(presets);
    }


    private static void onUpdateCompleted(io.reactivex.subjects.BehaviorSubject<PresetListDTO> networkEmitter) throws Exception {
        networkEmitter.onComplete();
    }


    /**
     * Used for both the fallback load and network failures; when getMessage returns null, the
     * formatted text reads "null".
     */
    private void logLoadError(Throwable error) {
        Logger2.logException(TAG, String.format("Unhandled error while loading presets info: %s", error.getMessage()), error);
    }
}
