/*
 * Sends events through the dispatcher with Firebase and Adjust sinks attached and checks each
 * sink's log output. Backup events go out at once to the service they name. Primary events wait
 * for consent and then flow. Building an event again under a new name leaves the first event's
 * data unchanged.
 */
package com.lorrafen.analytics;

import com.lorrafen.Modules;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorrafen.Await;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.analytics.firebase.FirebaseAnalytics;
import com.lorrafen.consent.ConsentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SinksTest {

    private static boolean sent(String name) {
        // The trailing space makes the match exact on the name, so "reused" would not match a log
        // line for "reused_again".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(name + " "));
    }

    @Test
    public void primaryEventsWaitForConsentBackupEventsGoAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Modules.start(app);
        ConsentManager consent = ConsentManager.getInstance();
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.subscribe(AnalyticsService.FIREBASE, new FirebaseAnalytics(app));
        dispatcher.subscribe(AnalyticsService.ADJUST, new com.lorrafen.analytics.adjust.AdjustAnalytics(app));

        Event.named("held_event").build().sendTo(dispatcher);
        // Backup sends carry a service, so each event reaches only that service's sink.
        Event.named("backup_event").setService(AnalyticsService.FIREBASE).build().sendToBackup(dispatcher);
        Event.named("start_session").setService(AnalyticsService.ADJUST).build().sendToBackup(dispatcher);
        assertTrue(Await.until(() -> sent("backup_event")));
        assertTrue("release token from the CSV table", Await.until(() -> ShadowLog.getLogsForTag("Adjust").stream()
                .anyMatch(log -> log.msg.startsWith("track s7serl"))));
        assertFalse("held until consent", sent("held_event"));
        // start_session was sent to Adjust only, so the Firebase log must not show it.
        assertFalse("other service's event", sent("start_session"));

        // State 101 is enough to release the held primary event.
        consent.updateConsentState(101);
        assertTrue(Await.until(() -> sent("held_event")));

        consent.updateConsentState(102);
        Event.named("after_full_consent").build().sendTo(dispatcher);
        assertTrue("a change to 102 keeps events flowing", Await.until(() -> sent("after_full_consent")));

        Event first = Event.named("reused").putData("level", "1").build();
        String seq = first.getData().getString("seq_num");
        // The builder from withName gets new data and is built; the first event's level and
        // seq_num must stay as they were.
        first.withName("reused_again").putData("level", "2").build();
        assertEquals("a reuse leaves the sent event as it was", "1", first.getData().getString("level"));
        assertEquals(seq, first.getData().getString("seq_num"));
    }
}
