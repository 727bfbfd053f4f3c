/*
 * Parses one element of "ab_groups" into an AbTestImpl. It copies the optional "name" and "group"
 * strings into a builder, then converts "custom_events" through a private Gson whose Event adapter
 * is EventDeserializerV1.
 */
package com.lorrafen.abtest.config;

import androidx.annotation.NonNull;

import com.lorrafen.analytics.event.Event;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AbTestDeserializerV1 implements JsonDeserializer<AbTest> {
    @Override
    public AbTest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseTest(json, typeOfT, context);
    }

    @NonNull
    private Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Event.class, new EventDeserializerV1())
                .create();
    }

    @NonNull
    public AbTest parseTest(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An element that is not an object fails here with IllegalStateException.
        JsonObject jo = json.getAsJsonObject();

        AbTestImpl.AbTestBuilder builder = new AbTestImpl.AbTestBuilder();
        // A missing "name" or "group" leaves that builder field null in the built test.
        if (jo.has("name")) {
            builder.setName(jo.get("name").getAsString());
        }
        if (jo.has("group")) {
            builder.setGroup(jo.get("group").getAsString());
        }
        // Every array entry goes through EventDeserializerV1, so a single event lacking "n" aborts
        // the whole test with JsonParseException.
        if (jo.has("custom_events")) {
            builder.addServerEvents(createGson().fromJson(jo.getAsJsonArray("custom_events"), Event[].class));
        }
        return builder.build();
    }
}
