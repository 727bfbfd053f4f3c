/*
 * Exercises the networking layer under Robolectric. IdentityProvider must deliver a non-empty
 * value for each id. A MultipartRequest sent through NetworkClient to a MockWebServer must reach
 * /api.php with WebView's default user agent and a body holding the device fields and the given
 * param.
 */
package com.lorrafen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorrafen.Await;
import com.lorrafen.web.identity.IdentityProvider;
import com.lorrafen.web.request.MultipartRequest;
import com.lorrafen.web.utils.DeviceInfo;
import com.lorrafen.web.utils.DeviceInfoSerializer;

import java.util.HashMap;

import io.reactivex.observers.TestObserver;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Polls until the observer gets a value or an error, fails on any error, and returns the first
     * value. If the wait gives up with neither, get(0) throws.
     */
    private static <T> T await(TestObserver<T> observer) throws InterruptedException {
        Await.until(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void identityProviderDeliversEachId() throws Exception {
        // Each id stream is subscribed separately and must deliver a non-empty string.
        IdentityProvider ids = IdentityProvider.getOrCreate(RuntimeEnvironment.getApplication());
        assertFalse(await(ids.observeGoogleAdId().test()).isEmpty());
        assertFalse(await(ids.observeFirebaseId().test()).isEmpty());
        assertFalse(await(ids.observeAdjustId().test()).isEmpty());
    }

    @Test
    public void multipartRequestSendsDeviceFieldsAndParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // One queued response serves the single request this test sends.
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        server.start();
        // Points the API base at the mock server without its trailing slash; the property is
        // cleared in finally.
        System.setProperty("lorrafen.api.base", server.url("/").toString().replaceAll("/$", ""));
        try {
            IdentityProvider.getOrCreate(app);
            NetworkClient client = new NetworkClient(app, "test");
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "config");
            String reply = new MultipartRequest(app, client.getClient(), new DeviceInfoSerializer(new DeviceInfo(app)))
                    .sendWithParams(params).blockingGet();
            assertEquals("{\"ok\":1}", reply);

            // takeRequest returns the request the server received, so its path, headers and body
            // can be checked.
            RecordedRequest request = server.takeRequest();
            assertEquals("/api.php", request.getPath());
            // The User-Agent header must match WebView's default for this app.
            assertEquals(android.webkit.WebSettings.getDefaultUserAgent(app), request.getHeader("User-Agent"));
            String body = request.getBody().readUtf8();
            // Each name must appear as a multipart part name; the values of these parts are not
            // checked.
            for (String part : new String[]{"action", "platform", "device_model", "app_id", "locale", "devicetype"}) {
                assertTrue(part, body.contains("name=\"" + part + "\""));
            }
            // The param's value and the app's package name must both appear somewhere in the body.
            assertTrue(body.contains("config"));
            assertTrue(body.contains(app.getPackageName()));
        } finally {
            System.clearProperty("lorrafen.api.base");
            server.shutdown();
        }
    }
}
