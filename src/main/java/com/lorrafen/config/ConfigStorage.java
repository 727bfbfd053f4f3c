/*
 * Keeps the main config string, the cross-promo config string and the app version of the last
 * versioned save in one private preferences file, and exposes both config strings as streams. A
 * save that remembers the version makes isConfigUpToDate report true until the app version
 * changes.
 */
package com.lorrafen.config;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;

import com.lorrafen.prefs.PreferencesStorage;
import com.lorrafen.util.AppInfo;

public class ConfigStorage extends PreferencesStorage {

    private static final String CONFIG = "config";
    private static final String CONFIG_APP_VERSION = "config_app_version";
    private static final String CONFIG_CROSSPROMO = "config_crosspromo";
    private static final String CONSENT_CONFIG_SETTINGS = "com.lorrafen.consent.CONFIG_SETTINGS";

    ConfigStorage(Context context) {
        super(context);
    }

    /**
     * Writes without a version stamp, so a config saved here does not make isConfigUpToDate true.
     */
    void saveConfig(String config) {
        saveConfigWithVersion(config, false);
    }

    public void saveConfigWithVersion(String config, boolean rememberAppVersion) {
        SharedPreferences.Editor editor = preferences.edit().putString(CONFIG, config);
        if (rememberAppVersion) editor.putString(CONFIG_APP_VERSION, AppInfo.getAppVersion(context));
        editor.apply();
    }

    public void saveCrossPromoConfig(String config) {
        putString(CONFIG_CROSSPROMO, config);
    }

    /**
     * A missing version reads as the empty string, which is then compared with the current app
     * version.
     */
    boolean isConfigUpToDate() {
        return getString(CONFIG_APP_VERSION, "").equals(AppInfo.getAppVersion(context));
    }

    Observable<String> observeConfig() {
        return observeString(CONFIG);
    }

    Observable<String> observeCrossPromoConfig() {
        return observeString(CONFIG_CROSSPROMO);
    }

    @Override
    protected String getPreferencesName() {
        return CONSENT_CONFIG_SETTINGS;
    }
}
