/*
 * Checks the app-state stream from LifecycleManager as Robolectric activities start and stop. The
 * test expects 101 once any activity is started, 100 only after the last one stops, and no new
 * value for a configuration change.
 */
package com.lorrafen.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void foregroundWhileAnActivityIsStartedBackgroundAfterTheLastStops() {
        LifecycleManager.initialize(RuntimeEnvironment.getApplication());
        // TestObserver keeps every value in order, so the list shows each transition exactly once.
        TestObserver<Integer> states = LifecycleManager.observeAppState().test();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping one of two started activities emits nothing, since the second one is still
        // started.
        first.pause().stop();
        assertEquals(Arrays.asList(101), states.values());
        // The tracker reports the second activity, which stayed resumed.
        assertEquals(second.get(), LifecycleManager.getActivityTrackerGlobal().getResumedActivity());

        second.pause().stop();
        assertEquals(Arrays.asList(101, 100), states.values());
        second.restart().resume();
        // Robolectric recreates the activity here, since it does not declare the change as
        // handled. The assertion expects no extra 100 and 101 from that.
        second.configurationChange(new android.content.res.Configuration());
        assertEquals("a configuration change is no new state", Arrays.asList(101, 100, 101), states.values());
    }
}
