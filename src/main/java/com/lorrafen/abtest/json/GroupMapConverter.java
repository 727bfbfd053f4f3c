/*
 * Converts between a flat JSON object of string values and a Map<String, String>; this is how
 * test-to-group assignments are persisted.
 */
package com.lorrafen.abtest.json;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public final class GroupMapConverter {
    private final JsonParser parser = new JsonParser();
    private final Gson gson = new Gson();

    @NonNull
    public Map<String, String> parseGroups(@NonNull String json) {
        Map<String, String> groups = new ArrayMap<>();
        try {
            // Malformed JSON throws JsonSyntaxException and a non-object root throws
            // IllegalStateException. Both are swallowed below, so callers get an empty or partly
            // filled map instead of an error.
            for (Map.Entry<String, JsonElement> entry : parser.parse(json).getAsJsonObject().entrySet()) {
                groups.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            // Do nothing and return empty groups
        }
        return groups;
    }

    @NonNull
    public String toJson(@NonNull Map<String, String> groups) {
        // Gson writes the map as a JSON object, e.g. {test=A} becomes {"test":"A"}, which
        // parseGroups reads back.
        return gson.toJson(groups);
    }
}
