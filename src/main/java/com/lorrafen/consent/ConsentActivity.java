/*
 * Ties an activity's visible lifetime to a stream of consent states from ConsentManager. Each
 * onResume subscribes and each onPause disposes. The subclass hook onConsentAcquired runs for each
 * state value of 101 or more, one second after that value arrives. Errors are only logged.
 */
package com.lorrafen.consent;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrafen.consent.c.ConsentLog;

import java.util.concurrent.TimeUnit;

/**
 * Base activity that is notified once consent has been acquired.
 */
public abstract class ConsentActivity extends AppCompatActivity {

    private io.reactivex.disposables.Disposable consentSubscription;

    @Override
    protected void onResume() {
        super.onResume();
        // RxJava's delay with a time unit runs on the computation scheduler by default, so the
        // hook can run off the main thread. Disposing in onPause cancels a delayed call that has
        // not run yet.
        consentSubscription = ConsentManager.getInstance()
                .acquireConsent(this)
                .filter(ConsentActivity::isConsentAccepted)
                .delay(1L, TimeUnit.SECONDS)
                .doOnNext(this::onConsentStateChanged)
                .doOnError(ConsentActivity::logConsentError)
                .subscribe();
    }

    private static boolean isConsentAccepted(final Integer state) throws Exception {
        // ConsentTermsDialog writes 101 or 102 on accept, so both pass. The stored default of 100
        // does not.
        return state >= 101;
    }

    private void onConsentStateChanged(final Integer state) throws Exception {
        onConsentAcquired();
    }

    private static void logConsentError(final Throwable error) throws Exception {
        ConsentLog.error("Error on consent acquire", error);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (consentSubscription != null) {
            consentSubscription.dispose();
            consentSubscription = null;
        }
    }

    /**
     * Called when consent acquired.
     */
    protected abstract void onConsentAcquired();

}
