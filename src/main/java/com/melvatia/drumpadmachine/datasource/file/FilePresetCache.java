/*
 * Stores a preset list as JSON in one file under the app's private files directory and reads it
 * back reactively. save serializes with Gson and overwrites the file on the calling thread.
 * loadOnce defers the read to the io scheduler and hands each parsed list to the injected
 * handler's savePresets before emitting it. A failed read is logged, also clears the network
 * loader's ETag, and yields an empty Maybe.
 */
package com.melvatia.drumpadmachine.datasource.file;

import android.content.Context;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.network.PresetNetworkLoader;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Inject;

public class FilePresetCache implements PresetCache {

    /**
     * Resolves to presets_config_v1.json; changing the version string moves both save and
     * readPresets to a different file and leaves any older one unread.
     */
    private static final String presetFileName = String.format("presets_config_v%s.json", "1");

    private final String tag = FilePresetCache.class.getSimpleName();

    private final String charsetName = "UTF-8";

    private final Context context;
    private final com.melvatia.drumpadmachine.cache.PresetCache presetListHandler;
    private final Gson gson;

    @Inject
    public FilePresetCache(Gson gson, Context context, com.melvatia.drumpadmachine.cache.PresetCache presetListHandler) {
        this.context = context;
        this.presetListHandler = presetListHandler;
        this.gson = gson;
    }

    /**
     * Static and taking the Context as a parameter, so code without an instance can locate the
     * same file that save and readPresets use.
     */
    public static File getCacheFile(Context context){
        return new File(context.getFilesDir(), presetFileName);
    }


    @Override
    public void save(PresetListDTO presetList) {
        File cacheFile = getCacheFile(context);
        // append set to false truncates the file first, so each save fully replaces the previous
        // list. Only IOException is caught and logged, and the caller is not told the save failed.
        try(OutputStream os = new FileOutputStream(cacheFile, false)) {
            Logger2.debug(tag, String.format("Try to save %s presets into %s",
                    presetList.getPresets() != null ? presetList.getPresets().size() : 0,
                    cacheFile.getAbsolutePath()));
            os.write(gson.toJson(presetList).getBytes(charsetName));
            os.flush();
            Logger2.debug(tag, String.format("%s presets saved successful",
                    presetList.getPresets() != null ? presetList.getPresets().size() : 0));
        } catch (IOException e) {
            Logger2.logException(tag, String.format("Can't save presets into %s due reason: %s",
                    cacheFile.getAbsolutePath(), e.toString()), e);
        }
    }

    @Override
    public Maybe<PresetListDTO> loadOnce() {
        // The file is read lazily on subscription and again for every new subscriber. When
        // readPresets returns null, fromCallable completes empty and savePresets is skipped.
        return Maybe.fromCallable(this::readPresets)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSuccess(presetListHandler::savePresets);
    }

    @Override
    public Observable<PresetListDTO> observe() {
        // Emits at most one list and then completes; later saves do not reach existing
        // subscribers.
        return loadOnce().toObservable();
    }

    private PresetListDTO readPresets() throws Exception {
        PresetListDTO presetListDTO = null;
        File cacheFile = getCacheFile(context);
        Logger2.debug(tag, String.format("Try to load presets from %s", cacheFile.getAbsolutePath()));
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
            presetListDTO = gson.fromJson(AppUtils.readStream(inputStream), PresetListDTO.class);
            Logger2.debug(tag, String.format("Successfully extracted %s presets from %s",
                    presetListDTO.getPresets() != null ? presetListDTO.getPresets().size() : 0,
                    cacheFile.getAbsolutePath()));
        } catch (Exception e) {
            Logger2.logException(tag, String.format("Can't extract presets from %s due reason: %s",
                    cacheFile.getAbsolutePath(),
                    e.getMessage()), e);
            // Runs on every read failure, including a missing file on first run or JSON that
            // cannot be parsed, so that case also calls PresetNetworkLoader.clearETag before
            // returning null.
            PresetNetworkLoader.clearETag();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return presetListDTO;
    }
}
