/*
 * Holds a single enabled flag; toString builds a new Gson on each call and renders the object as
 * JSON, for example {"enabled":true}.
 */
package com.melvatia.drumpadmachine.download.response;

import com.google.gson.GsonBuilder;

public class FlagModel {

    boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
