/*
 * Base for stores that wrap one private SharedPreferences file, named by the subclass, with plain
 * getters and setters plus RxSharedPreferences streams that emit again on change. Subclasses
 * choose the file through getPreferencesName and can map stored keys through keyFor; the put, get
 * and remove helpers pass keys through keyFor, while the observe helpers use the key as given.
 */
package com.lorrafen.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

public abstract class PreferencesStorage {

    /**
     * Context
     */
    protected final Context context;

    /**
     * Used to hold current settings
     */
    protected final SharedPreferences preferences;

    /**
     * Preferences facade
     */
    protected final RxSharedPreferences rxPreferences;

    /**
     * Must to be implemented in subclasses and must return name of preferences holder
     */
    protected abstract String getPreferencesName();

    /**
     * getPreferencesName is called from this constructor before subclass fields are set, so an
     * override must not depend on its own instance fields.
     */
    protected PreferencesStorage(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        this.rxPreferences = RxSharedPreferences.create(preferences);
    }

    /**
     * Allows to implement alternative key mapping
     */
    protected String keyFor(String key) {
        return key;
    }

    /**
     * An absent key emits the empty string first, and the stream emits again after each later
     * write to that key.
     */
    protected Observable<String> observeString(String key) {
        return rxPreferences.getString(key, "").asObservable();
    }

    protected Observable<Integer> observeInt (String key, int defValue) {
        return rxPreferences.getInteger(key, defValue).asObservable();
    }

    protected Observable<Long> observeLong(String key, long defValue) {
        return rxPreferences.getLong(key, defValue).asObservable();
    }

    protected Observable<Boolean> observeBoolean(String key, boolean defValue) {
        return rxPreferences.getBoolean(key, defValue).asObservable();
    }

    /**
     * apply() writes to disk in the background but updates the in-memory value at once, so a
     * following get already sees it.
     */
    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyFor(key), value);
        editor.apply();
    }

    protected void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(keyFor(key), value);
        editor.apply();
    }

    protected void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(keyFor(key), value);
        editor.apply();
    }

    protected void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyFor(key), value);
        editor.apply();
    }

    /**
     * After removal the get helpers return their default value again.
     */
    protected void remove(String key){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(keyFor(key));
        editor.apply();
    }

    protected String getString(String key, String defValue) {
        return preferences.getString(keyFor(key), defValue);
    }

    protected int getInt(String key, int defValue) {
        return preferences.getInt(keyFor(key), defValue);
    }

    protected long getLong(String key, long defValue) {
        return preferences.getLong(keyFor(key), defValue);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(keyFor(key), defValue);
    }
}
