/*
 * Turns a v1 JSON config object into an AbTestConfigImpl keyed by test name. The top-level object
 * is read by hand, and the "ab_groups" array is handed to a private Gson that sends each element
 * through AbTestDeserializerV1, which in turn parses that element's events with
 * EventDeserializerV1.
 */
package com.lorrafen.abtest.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** v1 format
 {
 "…": "…",
 "ab_groups": [
 {
 "name": "test",
 "group": "A",
 "custom_events": [
 {
 "n": "ab_event_a"
 },
 {
 "n": "ab_event_a",
 "s": "firebase"
 }
 ]
 }
 ]
 }
 */
public class AbTestConfigDeserializerV1 implements JsonDeserializer<AbTestConfig> {
    @Override
    public AbTestConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseConfig(json, typeOfT, context);
    }

    @NonNull
    private Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(AbTestImpl.class, new AbTestDeserializerV1())
                .create();
    }

    @NonNull
    public AbTestConfig parseConfig(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new Gson is built on each call so that AbTestImpl array elements go through
        // AbTestDeserializerV1 instead of reflective field binding.
        Gson gson = createGson();
        // A root that is not a JSON object makes this throw IllegalStateException.
        JsonObject jo = json.getAsJsonObject();

        AbTestConfigImpl config = new AbTestConfigImpl();
        // Without "ab_groups" the config comes back with no tests.
        if (jo.has("ab_groups")) {
            config.addTests(gson.fromJson(jo.getAsJsonArray("ab_groups"), AbTestImpl[].class));
        }

        return config;
    }
}
