/*
 * Forwards analytics events to the Adjust SDK under the service name "adjust". The constructor
 * checks for an app token in the manifest metadata, then loads a CSV table that maps event names
 * to Adjust tokens, and passes the end of that load on to the inherited subscriptions. shouldSend
 * admits an event only if its name is in the table or is itself a valid Adjust token. sendEvent
 * then resolves the token and attaches the event's data as callback parameters.
 */
package com.lorrafen.analytics.adjust;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lorrafen.analytics.BaseAnalyticsService;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.log.Log2;
import com.lorrafen.lifecycle.LifecycleManager;
import com.lorrafen.util.AppInfo;

public class AdjustAnalytics extends BaseAnalyticsService {

    private final AdjustEventMap eventMap;

    public AdjustAnalytics(final Context context) {
        super("adjust");
        // configure runs before the map exists; a missing token reports an error through
        // subscriptions, but the constructor still goes on to build and load the map.
        configure(context);

        eventMap = new AdjustEventMap(context, "sdk/analytics_events.csv");
        eventMap.observeEvents()
                .doOnComplete(subscriptions::onComplete)
                .doOnError(subscriptions::onError)
                .subscribe();
    }

    private void configure(final Context context) {
        String token = AppInfo.getMetaData(context, "com.lorrafen.AdjustAppToken");

        if (TextUtils.isEmpty(token)) {
            subscriptions.onError(new Throwable("Adjust App token not found. Please add to AndroidManifest: <meta-data android:name=\"com.lorrafen.AdjustAppToken\" android:value=\"adjust_token_here\" />"));
            return;
        }

        // Only reached with a non-empty token; each global activity event is routed to
        // onActivityChanged.
        LifecycleManager.observeActivityEventsGlobal()
                .doOnNext(AdjustAnalytics::onActivityChanged)
                .subscribe();
    }

    private static void onActivityChanged(Pair<Integer, Activity> pair) throws Exception {
        // activity events are currently ignored
    }

    @Override
    protected void sendEvent(final Event event) {
        super.sendEvent(event);

        // entry is null when the name has no CSV row or no rows have loaded yet, and the raw event
        // name is then used as the token.
        AdjustEntry entry = eventMap.getEntry(event.getName());
        AdjustEvent adjustEvent = new AdjustEvent(entry != null ? entry.getAdjustToken() : event.getName());

        if (event.hasData()) {
            for (String key : event.getData().keySet()) {
                // Values added through Event.Builder are always strings, so getString returns
                // them.
                adjustEvent.addCallbackParameter(key, event.getData().getString(key));
            }
        }
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    protected boolean shouldSend(final Event event) {
        // This checks the map as loaded so far, so an event checked before loading ends falls
        // through to the token check.
        if (eventMap.hasEvent(event.getName())) {
            return true;
        }

        //do not send event to adjust if it is not found in table and has no valid info
        if (new AdjustEvent(event.getName()).isValid()) {
            return true;
        }

        Log2.error("Invalid event has no info: %s", event);
        return false;
    }
}
