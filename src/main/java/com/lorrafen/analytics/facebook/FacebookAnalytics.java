package com.lorrafen.analytics.facebook;

import android.content.Context;

import b.b.d.l;
import b.b.p;

import com.lorrafen.analytics.BaseAnalyticsService;
import com.lorrafen.analytics.event.Event;
import com.facebook.appevents.g;
import com.facebook.i;

import java.util.concurrent.TimeUnit;

/**
 * Service named "facebook"; appEvents stays null until the SDK poll succeeds.
 */
public class FacebookAnalytics extends BaseAnalyticsService {

    private final Context context;
    private g appEvents;

    public FacebookAnalytics(final Context context) {
        super("facebook");
        this.context = context;

        //facebook sdk initializes automatically, poll every 500 ms until it reports being initialized
        p.a(500L, TimeUnit.MILLISECONDS)
                .f((long) 0).a(b.b.a.b.a_2.a())
                .a((l<Long>) t -> isSdkInitialized(t)).e(1L).h()
                .b(this::subscribeEvents).e();
    }

    /**
     * The tick value is ignored; only the SDK state decides.
     */
    private static boolean isSdkInitialized(Long t) throws Exception {
        return i.a();
    }

    private void subscribeEvents() throws Exception {
        appEvents = g.a(context);
        subscriptions.a();
    }

    @Override
    protected void sendEvent(final Event event) {
        super.sendEvent(event);
        // appEvents is set only in subscribeEvents; the assert runs only when assertions are
        // enabled.
        assert appEvents != null;
        appEvents.a(event.getName(), event.getData());
    }
}
