/*
 * Flattens a map of Firebase remote config values into a JSON object string, reading each value
 * with asString, so typed values arrive as text.
 */
package com.lorrafen.config.rx;

import io.reactivex.functions.Function;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stateless, so one shared INSTANCE serves every use; the private constructor prevents other
 * instances.
 * Turns the remote config values into one JSON object of strings.
 */
public final class RemoteConfigValuesToJson implements Function<Map<String, FirebaseRemoteConfigValue>, String> {
   public static final RemoteConfigValuesToJson INSTANCE = new RemoteConfigValuesToJson();

   private RemoteConfigValuesToJson() {
   }

   @Override
   public final String apply(Map<String, FirebaseRemoteConfigValue> input) {
      JSONObject config = new JSONObject();
      for (Map.Entry<String, FirebaseRemoteConfigValue> entry : input.entrySet()) {
         try {
            // Every value goes in as a string: a value set as 5 is written as "5".
            config.put(entry.getKey(), entry.getValue().asString());
         } catch (org.json.JSONException ignored) {
            // keys are non-null strings
         }
      }
      // An empty map gives "{}".
      return config.toString();
   }
}
