/*
 * Runs the shared module setup. Crashlytics comes first. Then, only once and only in the main
 * process, it sets up lifecycle, identity, consent, config, analytics services, cross promotion
 * and A/B tests, and finally passes the Firebase id to Crashlytics as the user identifier.
 */
package com.lorrafen.modules;

import android.content.Context;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.lorrafen.abtest.AbTestModule;
import com.lorrafen.analytics.AnalyticsServiceFactory;
import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.config.ConfigManager;
import com.lorrafen.consent.ConsentManager;
import com.lorrafen.crosspromo.CrossPromoManager;
import com.lorrafen.lifecycle.LifecycleManager;
import com.lorrafen.web.identity.IdentityProvider;

class ModulesInitializer {

    private static volatile boolean initialized;

    static synchronized void init(Context context) {
        // This call sits outside the guard, so Crashlytics is set up on every call, in any
        // process.
        Fabric.with(context, new Crashlytics());

        if (!initialized && ModuleApplication.isMainProcess(context)) {
            LifecycleManager.initialize(context);
            IdentityProvider.getOrCreate(context);
            ConsentManager.getInstance(context);
            ConfigManager.getInstance(context);
            EventDispatcher.getInstance().subscribeAll(AnalyticsServiceFactory.createServices(context));
            CrossPromoManager.getOrCreate(context);

            AbTestModule.init(context);

            // Needs the IdentityProvider created above, because getInstance throws before
            // getOrCreate has run.
            IdentityProvider.getInstance()
                    .observeFirebaseId()
                    .doOnSuccess(Crashlytics::setUserIdentifier)
                    .subscribe();

            // Set last: if a step throws, the flag stays false and the next call runs every step
            // again.
            initialized = true;
        }
    }
}
