/*
 * Runs the config manager against a local mock server. It checks that the adapter gets a default
 * value before any request and that no request is made until consent is given. After consent, the
 * server's value must reach the adapter, and repeated network-available callbacks must not cause a
 * second config request.
 */
package com.lorrafen.config;

import com.lorrafen.Modules;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonDeserializer;
import com.lorrafen.Await;
import com.lorrafen.consent.ConsentManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigRequestTest {

    /**
     * Value type for the adapter; its field holds the "marker" key's value, or "default" when the
     * key is absent.
     */
    static class Marker {
        final String value;

        Marker(String value) {
            this.value = value;
        }
    }

    @Test
    public void configIsRequestedAfterConsentOnceASessionAndReachesTheAdapter() throws Exception {
        List<String> actions = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Reads the multipart body: after the part named action, it skips that part's
                // header lines up to the blank line and captures the word that follows, e.g.
                // "config".
                Matcher action = Pattern.compile("name=\"action\"\r\n(?:.*\r\n)*?\r\n(\\w+)").matcher(request.getBody().readUtf8());
                // Requests without an action part are recorded by their path instead.
                actions.add(action.find() ? action.group(1) : request.getPath());
                // Every request gets the same body, so any config answer carries marker
                // from_server.
                return new MockResponse().setBody("{\"marker\":\"from_server\"}");
            }
        });
        server.start();
        // Strips the trailing slash from the server URL before it is set as the API base.
        System.setProperty("lorrafen.api.base", server.url("/").toString().replaceAll("/$", ""));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            Modules.start(app);
            ConfigManager config = ConfigManager.getInstance(app);
            List<String> markers = new CopyOnWriteArrayList<>();
            config.registerConfigAdapter(Marker.class, (JsonDeserializer<Marker>) (json, type, context) ->
                    new Marker(json.getAsJsonObject().has("marker") ? json.getAsJsonObject().get("marker").getAsString() : "default"))
                    .subscribe(marker -> markers.add(marker.value));

            assertTrue("the default config first", Await.until(() -> markers.contains("default")));
            // A short real wait, so a request made too early would have reached the server before
            // the count is checked.
            Thread.sleep(300);
            assertEquals("nothing before consent", 0, server.getRequestCount());

            ConsentManager.getInstance().updateConsentState(101);
            assertTrue(Await.until(() -> markers.contains("from_server")));
            assertTrue(Await.until(() -> actions.contains("promo") && actions.contains("adid") && actions.contains("firebase_config")));

            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                // Each callback is told twice that a network is available, as if the connection
                // came back; the count below shows that config is not requested again.
                callback.onAvailable(null);
                callback.onAvailable(null);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            Thread.sleep(300);
            assertEquals("one config request a session", 1, actions.stream().filter("config"::equals).count());
        } finally {
            // Cleared in finally so that later tests do not use this server.
            System.clearProperty("lorrafen.api.base");
            server.shutdown();
        }
    }
}
