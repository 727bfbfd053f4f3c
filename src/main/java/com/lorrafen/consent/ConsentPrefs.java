/*
 * Wraps one preferences file that holds the consent state, the consent date, a sent flag, the GDPR
 * state, whether the consent UI was shown, and the total time spent in that UI. Each read returns
 * an observable that supplies a default when its key is absent, and each write is a direct put.
 * The UI-duration total is the only value that is read, changed and written back.
 */
package com.lorrafen.consent;

import android.content.Context;

import io.reactivex.Observable;

import com.lorrafen.prefs.PreferencesStorage;

/**
 * Consent values kept in the "com.lorrafen.consent.CONSENT_SETTINGS" preferences file. Each
 * getter passes the default used when its key is absent.
 */
public class ConsentPrefs extends PreferencesStorage {

    ConsentPrefs(Context appContext) {
        super(appContext);
    }

    public Observable<Integer> getConsentState() {
        // 100 means not yet accepted, and ConsentActivity lets through only values of 101 or more.
        return observeInt("consent_state", 100);
    }

    public void setConsentState(int state) {
        putInt("consent_state", state);
    }

    public Observable<Long> getConsentDate() {
        return observeLong("consent_date", -1L);
    }

    public void setConsentDate(long date) {
        putLong("consent_date", date);
    }

    public Observable<Boolean> getConsentSent() {
        return observeBoolean("consent_sent", false);
    }

    public void setConsentSent(boolean sent) {
        putBoolean("consent_sent", sent);
    }

    public Observable<Boolean> isConsentUiShown() {
        return observeBoolean("consent_ui_shown", false);
    }

    public void markConsentUiShown() {
        putBoolean("consent_ui_shown", true);
    }

    public Observable<Integer> getGdprState() {
        // ConsentAnalytics labels only 1 as yes, so the default 0 reports no.
        return observeInt("gdpr_state", 0);
    }

    public void setGdprState(int gdprState) {
        putInt("gdpr_state", gdprState);
    }

    public Observable<Long> getConsentUiTotalDuration() {
        return observeLong("consent_ui_total_duration", 0L);
    }

    public void addConsentUiDuration(long duration) {
        // take(1) reads just the current total, so the chain finishes after a single write. For
        // example, a stored 4000 plus a duration of 1500 saves 5500.
        getConsentUiTotalDuration().take(1L)
                .map(oldDuration -> sumDurations(duration, oldDuration))
                .doOnNext(this::saveUiDuration)
                .subscribe();
    }

    private static Long sumDurations(long duration, Long oldDuration) throws Exception {
        return oldDuration + duration;
    }

    private void saveUiDuration(Long duration) throws Exception {
        putLong("consent_ui_total_duration", duration);
    }

    @Override
    protected String getPreferencesName() {
        return "com.lorrafen.consent.CONSENT_SETTINGS";
    }
}
