/*
 * Reads the preset list bundled as a raw JSON resource, parses it with Gson and saves each
 * successful result into the memory PresetCache. loadOnce runs the read on the IO scheduler.
 * observe only wraps loadOnce, so every subscription reads and parses the resource again.
 */
package com.melvatia.drumpadmachine.datasource.bundled;

import android.content.Context;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.cache.PresetCache;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.drumpad.machine.maker.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

public class BundledPresetSource implements PresetSource {
    private static final String TAG = "c";
    private final Context context;
    private final Gson gson;
    private final PresetCache presetCache;

    @Inject
    public BundledPresetSource(Context context, Gson gson, PresetCache presetCache) {
        this.context = context;
        this.gson = gson;
        this.presetCache = presetCache;
    }

    @Override
    public Observable<PresetListDTO> observe() {
        return loadOnce().toObservable();
    }

    @Override
    public Maybe<PresetListDTO> loadOnce() {
        // When the read returns null, the Maybe completes empty, so savePresets is skipped and the
        // cache is left unchanged.
        return Maybe.fromCallable(this::readBundledPresets)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnSuccess(presetCache::savePresets);
    }

    private PresetListDTO readBundledPresets() throws Exception {
        Logger2.debug(TAG, "Start loading default config from internal resources");
        PresetListDTO result = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.presets_config_v1);
            String presetConfig = AppUtils.readStream(inputStream);
            // Gson maps the whole JSON text onto PresetListDTO; the size log below runs only when
            // the presets field is present.
            result = gson.fromJson(presetConfig, PresetListDTO.class);
            if (result.getPresets() != null) {
                Logger2.debug(TAG, String.format("Extracting %s presets from default config", result.getPresets().size()));
            }
        } catch (JsonSyntaxException | IOException e) {
            // JSON syntax and IO errors are logged here and leave result null instead of failing
            // the stream.
            Logger2.error(TAG, "Can't open internal presets config: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // closeQuietly accepts a null stream and ignores close errors, so it is safe to run on
            // every path.
            IOUtils.closeQuietly(inputStream);
        }

        return result;
    }
}
