/*
 * Gives the config models equals, hashCode and toString built from their Gson JSON.
 */
package com.lorrafen.crosspromo.model;

import com.google.gson.Gson;

/**
 * Value semantics for the config models: two objects are equal when they are of the same class and
 * Gson writes the same JSON for them, so a config delivered again compares equal to the stored one.
 */
abstract class GsonValue {

    static final Gson GSON = new Gson();

    @Override
    public boolean equals(Object o) {
        // The class check makes a subclass with matching JSON unequal.
        return o == this || (o != null && o.getClass() == getClass() && GSON.toJson(o).equals(GSON.toJson(this)));
    }

    @Override
    public int hashCode() {
        // Hashes the same JSON that equals compares, so equal objects always hash alike.
        return GSON.toJson(this).hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + GSON.toJson(this);
    }
}
