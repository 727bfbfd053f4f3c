/*
 * Builds consent-flow analytics events and sends them through the shared EventDispatcher to a
 * named service. Each event carries an eu parameter of yes or no, read from the stored GDPR state.
 * The terms-screen and personalize-screen events are deduplicated by two static flags, so each
 * fires once until resetSessions, which ConsentTermsDialog calls when a new session starts. Every
 * other event fires on each call.
 */
package com.lorrafen.consent.analytics;

import com.lorrafen.analytics.AnalyticsSink;
import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.params.EventParam;
import com.lorrafen.analytics.params.TimeFormat;
import com.lorrafen.analytics.params.TimeStep;
import com.lorrafen.consent.ConsentPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentAnalytics {

    /**
     * The flags are static, so all instances share them. getAndSet lets only the first caller
     * after a reset send the event.
     */
    private final static AtomicBoolean termsScreenShown = new AtomicBoolean();
    private final static AtomicBoolean personalizeScreenShown = new AtomicBoolean();

    private final AnalyticsSink analytics;
    private final ConsentPrefs prefs;

    public ConsentAnalytics(ConsentPrefs prefs) {
        this.analytics = EventDispatcher.getInstance();
        this.prefs = prefs;
    }

    public void resetSessions() {
        termsScreenShown.set(false);
        personalizeScreenShown.set(false);
    }

    public void trackPopupOpened() {
        Event.of(ConsentEvent.ad_gdpr_popup_opened)
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    public void trackAgreeClicked() {
        // Reads the persisted total consent-UI time, blocking until it emits, and formats it in
        // 1-second steps for the time_1s parameter.
        final long duration = prefs.getConsentUiTotalDuration().blockingFirst();
        Event.of(ConsentEvent.ad_gdpr_agree_button_click)
                .putParam(EventParam.time_1s, TimeFormat.format(duration, TimeStep.STEP_1S))
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    public void trackTermsScreenOpened() {
        if (termsScreenShown.getAndSet(true)) return;
        Event.of(ConsentEvent.ad_gdpr_terms_screen_opened)
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    public void trackTermsPopupOpened() {
        Event.of(ConsentEvent.ad_gdpr_terms_popup_opened)
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    public void trackTermsPopupClosed(String button) {
        Event.of(ConsentEvent.ad_gdpr_terms_popup_closed)
                .putParam(EventParam.button, button)
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    public void trackPersonalizeScreenOpened() {
        if (personalizeScreenShown.getAndSet(true)) return;
        Event.of(ConsentEvent.ad_gdpr_personalize_screen_opened)
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    public void trackPersonalizePopupOpened() {
        Event.of(ConsentEvent.ad_gdpr_personalize_popup_opened)
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    public void trackPersonalizePopupClosed(String button) {
        Event.of(ConsentEvent.ad_gdpr_personalize_popup_close)
                .putParam(EventParam.button, button)
                .putParam(EventParam.eu, getGdprStateLabel())
                .setService("adjust")
                .build()
                .sendToBackup(analytics);
    }

    private String getGdprStateLabel() {
        // Blocks for the first emitted GDPR state. With no stored value, the default of 0 gives
        // no.
        return prefs.getGdprState()
                .map(ConsentAnalytics::toLabel)
                .blockingFirst();
    }

    private static String toLabel(Integer state) throws Exception {
        // Only 1 maps to yes, which matches ConsentTermsDialog, where only 1 counts as GDPR
        // applying, though the dialog reads its own argument.
        return state == 1 ? "yes" : "no";
    }
}
