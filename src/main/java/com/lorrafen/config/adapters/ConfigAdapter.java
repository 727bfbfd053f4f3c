/*
 * Maps a JSON tree onto a config class with Gson. It first walks down through the keys added with
 * addKey to reach an inner object. Each key is looked up in the object reached by the previous
 * one, so the order of addKey calls matters. A key that is absent is skipped, and the walk stays
 * at the current level. Before mapping, it builds one instance through the no-argument constructor
 * only to confirm the class can be constructed. That instance is then discarded.
 */
package com.lorrafen.config.adapters;

import androidx.annotation.NonNull;

import com.lorrafen.consent.c.ConsentLog;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConfigAdapter<T> implements JsonDeserializer<T> {
    private final Class<T> configClass;
    /**
     * Path of nested keys, applied in insertion order by deserialize; an empty list maps the root
     * object itself.
     */
    private final ArrayList<String> keys = new ArrayList<>();

    /**
     * @param configClass Class to instantiate.
     *                    Must provide default constructor!
     */
    public ConfigAdapter(@NonNull Class<T> configClass) {
        this.configClass = configClass;
    }

    /**
     * Adds a key that must be skipped
     * to find top-level JSONObject that matches configClass
     */
    public ConfigAdapter addKey(@NonNull String key) {
        keys.add(key);
        return this;
    }

    /**
     * Never throws: any reflection failure, such as a missing no-argument constructor, is logged
     * and turns into a null result.
     */
    private T createConfigInstance(Class<T> configClass) {
        T config = null;
        try {
            final Constructor<T> constructor = configClass.getDeclaredConstructor();
            // Allows private or package-private no-argument constructors to be invoked.
            constructor.setAccessible(true);
            config = constructor.newInstance();
        } catch (Exception e) {
            ConsentLog.config("Error on create ConfigAdapter. Have you declared default constructor?", e);
        }

        return config;
    }

    @Override
    public T deserialize(@NonNull JsonElement json,
                         @NonNull Type typeOfT,
                         @NonNull JsonDeserializationContext context) throws JsonParseException {

        // The instance is only a construction check; the returned value is created separately by
        // Gson at the end.
        final T config = createConfigInstance(configClass);
        if (config == null) {
            throw new IllegalArgumentException("Wrong config class type provided");
        }

        // Throws IllegalStateException from Gson if the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        // Example: keys ["data","ads"] with {"data":{"ads":{...}}} descends twice to the inner
        // object. If "data" is absent, "ads" is looked up on the root. A present key whose value
        // is not an object makes getAsJsonObject throw ClassCastException.
        for (String key : keys) {
            if (jsonObject.has(key)) {
                jsonObject = jsonObject.getAsJsonObject(key);
            }
        }

        // A plain Gson has no custom adapters registered, so mapping configClass here does not
        // re-enter this deserializer.
        return new Gson().fromJson(jsonObject, configClass);
    }
}
