/*
 * Fetches the preset list over HTTP on the io scheduler with a conditional GET keyed by a stored
 * ETag, takes the URL from the app's content group, and parses the JSON with Gson. A successful
 * list is saved to the in-memory PresetCache and then to the file-backed store. Errors, including
 * the IOException thrown for a non-200 reply, reach the subscriber. clearETag drops the stored tag
 * so it is no longer sent.
 */
package com.melvatia.drumpadmachine.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.melvatia.drumpadmachine.ApiUrls;
import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.cache.PresetCache;
import com.melvatia.drumpadmachine.storage.dto.PresetListDTO;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;

public class PresetNetworkLoader implements PresetNetworkSource {

    private static final String TAG = "e";

    private final Gson gson;
    private final Context context;
    private final PresetCache presetCache;
    /**
     * File-backed preset store; its full name sets it apart from the injected memory PresetCache,
     * and here it only receives saves.
     */
    private final com.melvatia.drumpadmachine.datasource.file.PresetCache localSource;

    @Inject
    public PresetNetworkLoader(Context context, Gson gson, PresetCache presetCache, com.melvatia.drumpadmachine.datasource.file.PresetCache localSource) {
        this.gson = gson;
        this.context = context;
        this.presetCache = presetCache;
        this.localSource = localSource;
    }


    @Override
    public Maybe<PresetListDTO> loadOnce() {
        // Deferred until subscription and run on the io scheduler; the memory cache is written
        // before the file store, both on that thread.
        return Maybe.fromCallable(this::fetchPresets)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSuccess(presetCache::savePresets)
                .doOnSuccess(localSource::save);
    }

    /**
     * Returns the parsed list on HTTP 200 only; other codes, such as 304 for a matching tag, throw
     * an IOException that is logged and rethrown.
     */
    private PresetListDTO fetchPresets() throws Exception {
        Logger2.debug(TAG, "Start loading preset config from network");

        InputStream is = null;
        PresetListDTO model;
        try {
            // The URL depends on the content group, but the ETag key below does not.
            String configUrl = ApiUrls.getPresetsUrl(DrumPadMachineApplication.getInstance().getAppPreferences().getContentGroup());

            Logger2.debug(TAG, String.format("Config URL is: %s", configUrl));

            URL url = new URL(configUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // The stored ETag makes the request conditional
            SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // The tag lives in the "prefs" file (private to the app) under
            // "PRESET_E_TAG1".
            connection.setRequestProperty("If-None-Match", sharedPref.getString("PRESET_E_TAG1", ""));
            // Because the request sets this header itself, the body arrives still compressed and
            // is unzipped below when Content-Encoding is gzip.
            connection.setRequestProperty("Accept-Encoding","gzip");
            connection.setRequestMethod("GET");

            // Milliseconds: 30 s to connect, 60 s per read.
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(60_000);

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String encoding = connection.getContentEncoding();

                if (encoding != null && encoding.equals("gzip"))  {
                    is =  new GZIPInputStream(connection.getInputStream());
                } else {
                    is = connection.getInputStream();
                }

                Logger2.debug(TAG, String.format("Using target url: %s", url.toString()));
                String inputConfig = AppUtils.readStream(is);
                model = gson.fromJson(inputConfig, PresetListDTO.class);

                Logger2.debug(TAG, String.format("Loaded %s presets from network", model.getPresets() != null ? model.getPresets().size() : 0));

                // Saved only after the body parsed, so a failed parse keeps the previous tag; an
                // empty or missing header leaves it unchanged.
                String tag = connection.getHeaderField("ETag");

                if (!TextUtils.isEmpty(tag)) {
                    SharedPreferences.Editor prefsEditor = sharedPref.edit();
                    prefsEditor.putString("PRESET_E_TAG1", tag);
                    prefsEditor.apply();
                }
                return model;
            } else {
                String errorMessage = String.format("Invalid response code from server: %s", responseCode);
                Logger2.debug(TAG, errorMessage);
                connection.disconnect();
                throw new IOException(errorMessage);
            }

        } catch (JsonSyntaxException | IOException ex) {
            Logger2.logException(TAG, String.format("Can't load presets config from network: %s", ex), ex);
            throw ex;
        } finally {
            // Null-safe close: is stays null when the reply was not 200.
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public Observable<PresetListDTO> observe() {
        // Each subscription runs a new request and emits at most one list.
        return loadOnce().toObservable();
    }

    /**
     * Removes the PRESET_E_TAG1 entry from the preferences DrumPadMachineApplication.getPrefs()
     * returns; apply commits the change in the background.
     */
    public static void clearETag() {
        SharedPreferences prefs = DrumPadMachineApplication.getPrefs();
        prefs.edit().remove("PRESET_E_TAG1").apply();
    }
}
