/*
 * Checks when the preset list is fetched again, using a MockWebServer that counts presets_config
 * requests and answers 304 to everything. One MainActivityDPM is started, then stopped and
 * restarted twice while the main looper's clock advances. A 5-second gap must keep the same
 * session with no new request; an 11-second gap must start a new session and trigger a second
 * fetch. The server address is passed through a system property, which the finally block clears
 * along with shutting the server down.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lorrafen.Await;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionRefreshTest {

    @Test
    public void presetListRefreshedOnANewSessionOnlyAfterTenSecondsInBackground() throws Exception {
        AtomicInteger presetListRequests = new AtomicInteger();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("presets_config")) presetListRequests.incrementAndGet();
                return new MockResponse().setResponseCode(304);
            }
        });
        server.start();
        System.setProperty("melvatia.content.base", server.url("/").toString());
        try {
            // Installs ProcessLifecycleOwner so that the activity's start and stop move the
            // process between foreground and background.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            ActivityController<MainActivityDPM> main = Robolectric.buildActivity(MainActivityDPM.class).setup();
            assertTrue(Await.until(() -> presetListRequests.get() == 1));

            main.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            main.restart().resume();
            // The check is that nothing arrives, so a fixed 500 ms wait is used instead of
            // polling.
            Thread.sleep(500);
            assertEquals("back within 10 s: the same session", 1, presetListRequests.get());

            main.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            main.restart().resume();
            assertTrue("a new session", Await.until(() -> presetListRequests.get() == 2));
        } finally {
            // Cleared so later tests do not point at a server that has been shut down.
            System.clearProperty("melvatia.content.base");
            server.shutdown();
        }
    }
}
