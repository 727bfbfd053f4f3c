/*
 * Moves consent answers from an older shared preferences file into ConsentPrefs, then deletes that
 * file so later calls return at once. readLegacyTerms first checks that the XML file exists on
 * disk, then reads the acceptance, date, sent flag, GDPR flag and shown state from it and writes
 * the matching values into prefs.
 */
package com.lorrafen.consent.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorrafen.consent.ConsentPrefs;

import java.io.File;

public final class LegacyTermsReader {

    private static final String KEY_TERMS_USER_RESPOND = "terms_user_respond";
    private static final String KEY_TERMS_RESPOND_DATE = "terms_respond_date";
    private static final String KEY_TERMS_RESPOND_SENT = "terms_respond_sent";
    private static final String KEY_TERMS_GDPR_APPLIES = "gdpr_applies";
    private static final String KEY_TERMS_IS_SHOWN = "terms_shown";
    private static final String KEY_TERMS_SESS_TOTAL_DURATION = "terms_sessions_total_duration";

    public static void readLegacyTerms(Context context, ConsentPrefs prefs) {
        // Checks the file on disk rather than relying on getSharedPreferences, which returns an
        // empty object for a name with no file.
        if (!legacyFileExists(context)) {
            return;
        }
        SharedPreferences legacyTermsPrefs = context.getSharedPreferences("com.lorrafen.ads.TERMS_SETTINGS", Context.MODE_PRIVATE);

        boolean legacyTermsAccepted = legacyTermsPrefs.getBoolean(KEY_TERMS_USER_RESPOND, false);
        // Date, sent flag and state are copied only for an accepted answer; the date defaults to 0
        // and the sent flag to false when absent, and the GDPR flag selects state 102 when set and
        // 101 otherwise.
        if (legacyTermsAccepted) {
            prefs.setConsentDate(legacyTermsPrefs.getLong(KEY_TERMS_RESPOND_DATE, 0));
            prefs.setConsentSent(legacyTermsPrefs.getBoolean(KEY_TERMS_RESPOND_SENT, false));
            if (legacyTermsPrefs.getBoolean(KEY_TERMS_GDPR_APPLIES, false)) {
                prefs.setConsentState(102);
            } else {
                prefs.setConsentState(101);
            }
        }
        // Handled apart from acceptance, so a shown but unanswered prompt still counts; a missing
        // duration adds 0.
        if (legacyTermsPrefs.getBoolean(KEY_TERMS_IS_SHOWN, false)) {
            prefs.markConsentUiShown();
            prefs.addConsentUiDuration(legacyTermsPrefs.getLong(KEY_TERMS_SESS_TOTAL_DURATION, 0));
        }
        // Runs whether or not anything was accepted or shown, so each file is migrated once.
        deleteLegacyFile(context);
    }

    private static boolean legacyFileExists(Context context) {
        File legacyFile = new File(legacyFilePath(context));
        return legacyFile.exists();
    }

    private static boolean deleteLegacyFile(Context context) {
        File legacyFile = new File(legacyFilePath(context));
        return legacyFile.delete();
    }

    @SuppressLint("SdCardPath")
    private static String legacyFilePath(Context context) {
        return context.getApplicationInfo().dataDir + "/shared_prefs/com.lorrafen.ads.TERMS_SETTINGS.xml";
    }

}
