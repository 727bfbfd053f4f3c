/*
 * Forwards events to the Facebook SDK's AppEventsLogger under the service name "facebook". The SDK
 * initialises on its own, so the constructor polls until it reports ready. Only then does it
 * create the logger and complete subscriptions, and sendEvent relies on that having happened.
 */
package com.lorrafen.analytics.facebook;

import android.content.Context;

import io.reactivex.Observable;

import com.lorrafen.analytics.BaseAnalyticsService;
import com.lorrafen.analytics.event.Event;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;

import java.util.concurrent.TimeUnit;

public class FacebookAnalytics extends BaseAnalyticsService {

    private final Context context;
    private AppEventsLogger appEvents;

    public FacebookAnalytics(final Context context) {
        super("facebook");
        this.context = context;

        //facebook sdk initializes automatically, poll every 500 ms until it reports being initialized
        Observable.interval(500L, TimeUnit.MILLISECONDS)
                .startWith(0L).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(t -> isSdkInitialized(t)).take(1L).ignoreElements()
                .doOnComplete(this::subscribeEvents).subscribe();
    }

    /**
     * The tick value is ignored; only the SDK's global initialised flag matters.
     */
    private static boolean isSdkInitialized(Long t) throws Exception {
        return FacebookSdk.isInitialized();
    }

    private void subscribeEvents() throws Exception {
        appEvents = AppEventsLogger.newLogger(context);
        // subscriptions completes only once the logger exists.
        subscriptions.onComplete();
    }

    @Override
    protected void sendEvent(final Event event) {
        super.sendEvent(event);
        // appEvents is assigned only in subscribeEvents.
        assert appEvents != null;
        appEvents.logEvent(event.getName(), event.getData());
    }
}
