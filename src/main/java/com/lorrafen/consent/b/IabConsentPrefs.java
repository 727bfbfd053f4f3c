/*
 * Static writers that put consent values into the app's default shared preferences, each under a
 * fixed IABConsent_ key. Every method opens its own editor and calls apply, so each value reaches
 * memory at once and disk asynchronously, and separate calls are not committed as one batch.
 * ConsentStringParser calls them while parsing; nothing here reads values back.
 */
package com.lorrafen.consent.b;

import android.content.Context;
import android.preference.PreferenceManager;

public final class IabConsentPrefs {
    public static void saveConsentString(Context context, String consentString) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABConsent_ConsentString", consentString).apply();
    }

    public static void saveGdprStatus(Context context, GdprStatus gdprStatus) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABConsent_SubjectToGDPR", gdprStatus.getValue()).apply();
    }

    public static void saveCmpPresent(Context context, boolean cmpPresent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IABConsent_CMPPresent", cmpPresent).apply();
    }

    public static void saveParsedVendorConsents(Context context, String parsedVendorConsents) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABConsent_ParsedVendorConsents", parsedVendorConsents).apply();
    }

    public static void saveParsedPurposeConsents(Context context, String parsedPurposeConsents) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABConsent_ParsedPurposeConsents", parsedPurposeConsents).apply();
    }
}
