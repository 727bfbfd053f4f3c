/*
 * Converts one server-event JSON object into an Event. The required "n" becomes the event name,
 * the optional "s" sets the service, and the optional "p" supplies string parameters.
 */
package com.lorrafen.abtest.config;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.lorrafen.analytics.event.Event;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class EventDeserializerV1 implements JsonDeserializer<Event> {
    @Override
    public Event deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseEvent(json, typeOfT, context);
    }

    @NonNull
    public Event parseEvent(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseServerEvent(json.getAsJsonObject());
    }

    @NonNull
    private static Event parseServerEvent(JsonObject jo) throws JsonParseException {
        // Rejects the event outright instead of building one with no name; the exception
        // propagates out of the enclosing Gson parse.
        if (!jo.has("n")) {
            throw new JsonParseException(String.format("Server event must contain '%s' field", "n"));
        }

        // For example, {"n":"ab_event_a","s":"firebase"} gives an event named "ab_event_a" for the
        // service "firebase", with no parameters.
        Event.Builder eventBuilder = Event.named(jo.get("n").getAsString());

        if (jo.has("s")) {
            eventBuilder.setService(jo.get("s").getAsString());
        }

        // "p" must be an object. Each of its values is read with getAsString, so a number such as
        // 5 becomes "5", while a nested object value throws.
        if (jo.has("p")) {
            JsonObject joParams = jo.getAsJsonObject("p");
            Map<String, String> params = new ArrayMap<>();
            for (Map.Entry<String, JsonElement> entry : joParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
            eventBuilder.putAll(params);
        }

        return eventBuilder.build();
    }
}
