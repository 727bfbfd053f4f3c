/*
 * Drives one activity through foreground and background spells using the main looper clock, and
 * checks the session id and state LifecycleManager reports. A fresh SessionTracker then shows that
 * the session count is read from storage, not from memory.
 */
package com.lorrafen.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lorrafen.lifecycle.session.SessionInfo;
import com.lorrafen.lifecycle.session.SessionTracker;
import com.lorrafen.lifecycle.tracking.ActivityTracker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    /**
     * blockingFirst gives the value the session stream holds right now.
     */
    private static SessionInfo current() {
        return LifecycleManager.observeSessionsGlobal().blockingFirst();
    }

    @Test
    public void newSessionOnlyAfterTenSecondsInBackgroundAndCountsPersist() {
        Application app = RuntimeEnvironment.getApplication();
        LifecycleManager.initialize(app);
        // The state is 104 before any activity has started.
        assertEquals(104, current().getState());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, current().getId());
        assertEquals(101, current().getState());

        first.pause().stop();
        assertEquals(102, current().getState());
        // 9 s in the background stays under the 10 s gap, so the return keeps session 1, now with
        // state 103.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        first.restart().resume();
        assertEquals("back within 10 s: the same session", 1, current().getId());
        assertEquals(103, current().getState());

        first.pause().stop();
        // 11 s passes the gap. The state turns 104 while still in the background, and the id only
        // moves to 2 on return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(104, current().getState());
        first.restart().resume();
        assertEquals(2, current().getId());
        assertEquals(101, current().getState());

        // A second tracker with its own ActivityTracker starts from the stored counts.
        SessionTracker later = new SessionTracker(app, new ActivityTracker(app));
        Robolectric.buildActivity(Activity.class).setup();
        // Its new session is 3, one past the 2 recorded before.
        assertEquals("counts read back from storage", 3, later.observeSession().blockingFirst().getId());
    }
}
