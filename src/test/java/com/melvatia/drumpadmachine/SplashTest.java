/*
 * Drives the splash screen through its start paths under Robolectric, against a MockWebServer that
 * answers every request with the header gdpr-applies 0 and whose address goes in the
 * lorrafen.api.base system property. A first start shows the ConsentTermsDialog fragment and opens
 * nothing until Accept is clicked; then MainActivityDPM starts and the splash finishes. The steps
 * share the application's started-activity queue and its stored state, so their order matters. The
 * second start relies on the first having accepted, and the last two starts check how push and
 * local-notification extras carry over to the intent that is started.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.drumpad.machine.maker.R;
import com.lorrafen.Await;
import com.melvatia.drumpadmachine.activities.SplashActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Waits until the shadow application has an activity start queued, then takes it with
     * getNextStartedActivity, which removes it from the queue; each call therefore consumes one
     * intent, and the next call sees the one after it.
     */
    private static Intent nextStarted() throws InterruptedException {
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void consentGateThenMainScreenLaterStartsAndPushGoStraightThere() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().addHeader("gdpr-applies", "0");
            }
        });
        server.start();
        // The regex drops the single trailing slash that url("/") ends with, so paths can be
        // appended to the base.
        System.setProperty("lorrafen.api.base", server.url("/").toString().replaceAll("/$", ""));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The dialog may appear only after setup() returns, so it is awaited before its view
            // is read.
            Await.until(() -> splash.getSupportFragmentManager().findFragmentByTag("ConsentTermsDialog") != null);
            Fragment terms = splash.getSupportFragmentManager().findFragmentByTag("ConsentTermsDialog");
            // peek rather than get, so the queue is left as it is for the later nextStarted call.
            assertNull("nothing opens before consent", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            terms.getView().findViewById(R.id.btnAccept).performClick();
            assertEquals(MainActivityDPM.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(Await.until(splash::isFinishing));

            // Only create(), not setup(): the redirect is expected within onCreate, and finishing
            // is checked at once without waiting.
            SplashActivity later = Robolectric.buildActivity(SplashActivity.class).create().get();
            assertEquals(MainActivityDPM.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(later.isFinishing());

            // String extras here (presetId "1"); the started intent must carry openLib and the id
            // as the int 1, and the default of -2 makes a missing extra fail visibly.
            Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                    .putExtra("action", "open").putExtra("presetId", "1");
            Robolectric.buildActivity(SplashActivity.class, push).create();
            Intent library = nextStarted();
            assertTrue(library.hasExtra("openLib"));
            assertEquals(1, library.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2));

            // The same destination through the local-notification extras, where the id is already
            // an int; the start must also be recorded as "push" under started_by.
            Intent local = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                    .putExtra("SplashActivity.extra_from_push", true).putExtra("SplashActivity.action", "action_open_preset")
                    .putExtra("com.melvatia.drumpadmachine.extra_preset_id", 2);
            Robolectric.buildActivity(SplashActivity.class, local).create();
            assertEquals(2, nextStarted().getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2));
            assertEquals("push", DrumPadMachineApplication.getInstance().getAppPreferences().getPlacement("started_by"));
        } finally {
            // Cleared in finally so that later tests do not inherit this server's address.
            System.clearProperty("lorrafen.api.base");
            server.shutdown();
        }
    }
}
