/*
 * Persists three test-to-group maps as JSON strings in preferences, converting with
 * GroupMapConverter on every save and read. Each save writes the whole map under its key and
 * replaces what was there. Each read decodes a fresh map, so nothing is cached between calls.
 * Current groups can also be observed as a stream of raw JSON strings.
 */
package com.lorrafen.abtest.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import io.reactivex.Observable;

import com.lorrafen.abtest.json.GroupMapConverter;
import com.lorrafen.abtest.log.AbTestLogger;
import com.lorrafen.prefs.PreferencesStorage;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * Keeps three JSON-encoded group maps (current, applied, divergent) under separate keys in the
 * "com.lorrafen.ads.SETTINGS" preferences file.
 */
public class AbTestGroupStorage extends PreferencesStorage {
    private final GroupMapConverter converter;

    public AbTestGroupStorage(Context context, GroupMapConverter converter) {
        super(context);
        this.converter = converter;
    }

    public boolean hasGroupKey(String abGroup) {
        // Checks for a raw preference key, so it answers for any key in this preferences file, not
        // just for entries inside the stored maps.
        return preferences.contains(abGroup);
    }

    public void saveCurrentGroups(@NonNull Map<String, String> abTestGroups) {
        putString("current_ab_groups", converter.toJson(abTestGroups));
    }

    @NonNull
    public Observable<String> observeCurrentGroups() {
        // Emits the stored JSON text, not a parsed map; it can be decoded with
        // GroupMapConverter.parseGroups.
        return observeString("current_ab_groups");
    }

    public Map<String, String> getCurrentGroups() {
        Map<String, String> result = new ArrayMap<>();
        try {
            // The "{}" default makes an absent key read as an empty map. parseGroups itself turns
            // malformed text into an empty map, and a JsonSyntaxException raised by either call
            // leaves the empty map created above as the result.
            String json = getString("current_ab_groups", "{}");
            result = converter.parseGroups(json);
        } catch (JsonSyntaxException e) {
            AbTestLogger.logError("Can not parse current A/B test groups", e);
        }
        return result;
    }

    public void saveAppliedGroups(@NonNull Map<String, String> abTestGroups) {
        putString("applied_ab_groups", converter.toJson(abTestGroups));
    }

    public void clearAppliedGroups() {
        // Once the key is removed, getAppliedGroups falls back to "{}" and returns an empty map.
        remove("applied_ab_groups");
    }

    @NonNull
    public Map<String, String> getAppliedGroups() {
        Map<String, String> result = new ArrayMap<>();
        try {
            String json = getString("applied_ab_groups", "{}");
            result = converter.parseGroups(json);
        } catch (JsonSyntaxException e) {
            AbTestLogger.logError("Can not parse applied A/B test groups", e);
        }
        return result;
    }

    public void saveDivergentGroups(@NonNull Map<String, String> abTestGroups) {
        putString("divergent_ab_groups", converter.toJson(abTestGroups));
    }

    public void clearDivergentGroups() {
        // Once the key is removed, getDivergentGroups returns an empty map.
        remove("divergent_ab_groups");
    }

    @NonNull
    public Map<String, String> getDivergentGroups() {
        Map<String, String> result = new ArrayMap<>();
        try {
            String json = getString("divergent_ab_groups", "{}");
            result = converter.parseGroups(json);
        } catch (JsonSyntaxException e) {
            AbTestLogger.logError("Can not parse divergent A/B test groups", e);
        }
        return result;
    }

    @Override
    protected String getPreferencesName() {
        return "com.lorrafen.ads.SETTINGS";
    }
}
