/*
 * Persists two session counters in private SharedPreferences: a total count, and a per-app-id
 * count stored under the same key with the app id appended. getCounts reads the current pair.
 * incrementCounts adds one to each and returns the new pair, which SessionTracker uses as a new
 * session's id and version id. When the total key is absent at construction, it is seeded from a
 * legacy preferences file.
 */
package com.lorrafen.lifecycle.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.lorrafen.util.AppInfo;

class SessionStore {

    private static final String SESSION_PREFS_NAME = "KVJ5VpNVXuKEA2pL";
    private static final String SESSION_COUNT_KEY = "wemkePJ82HMtV4dE";

    private final String appId;
    private final SharedPreferences prefs;

    SessionStore(Context context) {
        appId = AppInfo.getAppId(context);
        prefs = context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE);

        // apply() updates the in-memory preferences at once, so the key exists afterwards and
        // later instances skip migration.
        if (!prefs.contains(SESSION_COUNT_KEY)) {
            migrateLegacyCount(context);
        }
    }

    /***
     * Migrate count from Ads SDK
     */
    @SuppressLint("ApplySharedPref")
    private void migrateLegacyCount(Context context) {
        SharedPreferences oldPrefs = context.getSharedPreferences("com.lorrafen.ads.SETTINGS", Context.MODE_PRIVATE);
        // A missing legacy value seeds zero.
        int totalCount = oldPrefs.getInt("total_app_sessions", 0);
        setSessionCount(totalCount);
    }

    private int getSessionCount() {
        return prefs.getInt(SESSION_COUNT_KEY, 0);
    }

    private void setSessionCount(int value) {
        prefs.edit().putInt(SESSION_COUNT_KEY, value).apply();
    }

    private int getVersionCount() {
        return prefs.getInt(SESSION_COUNT_KEY + appId, 0);
    }

    private void setVersionCount(int value) {
        prefs.edit().putInt(SESSION_COUNT_KEY + appId, value).apply();
    }

    Pair<Integer, Integer> getCounts() {
        return new Pair<>(getSessionCount(), getVersionCount());
    }

    Pair<Integer, Integer> incrementCounts() {
        int newSessionCount = getSessionCount() + 1;
        setSessionCount(newSessionCount);

        // The version count starts from 0 for a new app id because its key differs; for example,
        // stored values 5 and 2 give the pair (6, 3).
        int newVersionCount = getVersionCount() + 1;
        setVersionCount(newVersionCount);

        return new Pair<>(
                newSessionCount,
                newVersionCount
        );
    }
}
