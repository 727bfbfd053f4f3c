/*
 * Runs one end-to-end scenario for CrossPromoManager under Robolectric. A MockWebServer answers
 * the config, file and tracking requests, and a system property points the API base at it. The
 * test then drives one host activity through four sessions while it watches the manager's event
 * codes, the captured analytics events, the cached files and the fragments shown. Each step relies
 * on the state left by the one before, so the sessions cannot be reordered.
 */
package com.lorrafen.crosspromo;

import com.lorrafen.Modules;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrafen.Await;
import com.lorrafen.analytics.event.Event;
import com.lorrafen.config.ConfigManager;
import com.lorrafen.consent.ConsentManager;
import com.lorrafen.crosspromo.ui.CrossPromoDialog;
import com.lorrafen.crosspromo.ui.SimpleCampaignDialog;
import com.lorrafen.crosspromo.ui.WebCampaignDialog;
import com.lorrafen.lifecycle.LifecycleManager;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The module as its caller runs it, against a mockwebserver backend: the promo reply (a full campaign for
 * session 1, a dialog one for session 2, a web one for session 3, one without a type, and a full one whose landscape
 * image answers 404, which keeps none of the others' files from being cached), pre-caching, show,
 * impression, close, click, miss-click, reward, and a disabled reply clearing the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoManagerTest {

    /**
     * Every request path the server saw. It is written on the server's thread and read on the test
     * thread, hence a copy-on-write list.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Analytics events captured once Modules.captureEvents is called; find scans this list.
     */
    List<Event> events;
    /**
     * Read by the dispatcher on the server thread when it builds the promo reply, so volatile
     * makes the test's change visible there.
     */
    volatile boolean disabled;
    /**
     * The bytes of a small PNG, served for every /files/ path and compared with what lands in the
     * cache.
     */
    byte[] png;

    /**
     * Built fresh for each promo request, so flipping disabled changes the next reply. All urls
     * point at the mock server.
     */
    String promo(MockWebServer server) {
        return ("{'enabled':" + !disabled + ",'main':{'limit':4,'campaigns':["
                + "{'type':'full','id':'full1','app':'com.example.full','firstSession':1,'interval':4,'targetImpressions':3,"
                + "'impressionUrl':'" + server.url("/track/show/full1") + "',"
                + "'portraitImageUrl':'" + server.url("/files/portrait.png") + "',"
                + "'landscapeImageUrl':'" + server.url("/files/landscape.png") + "',"
                + "'closeButtonImageUrl':'" + server.url("/moved/close.png") + "'},"
                + "{'id':'broken','firstSession':2},"
                + "{'type':'dialog','id':'dialog1','app':'com.example.dialog','firstSession':2,'interval':4,'targetImpressions':3,"
                + "'redirectUrl':'" + server.url("/track/click/dialog1") + "',"
                + "'title':'New game','message':'Try it','positiveButtonText':'Get','negativeButtonText':'Later'},"
                + "{'type':'web','id':'web1','firstSession':3,'interval':4,'url':'" + server.url("/page") + "','closeButtonHidden':true},"
                + "{'type':'full','id':'full404','firstSession':4,'interval':4,'portraitImageUrl':'" + server.url("/files/p2.png") + "',"
                + "'landscapeImageUrl':'" + server.url("/missing.png") + "','closeButtonImageUrl':'" + server.url("/files/c2.png") + "'}]}}")
                .replace('\'', '"');
    }

    /**
     * Waits until a matching event appears, then looks it up again. If the wait gives up, this
     * returns null and the caller's assertion fails.
     */
    Event event(String name, String id) throws InterruptedException {
        Await.until(() -> find(name, id) != null);
        return find(name, id);
    }

    /**
     * Matches on both the event name and the id in its data. The first match wins, so repeated
     * events with the same name and id are not told apart.
     */
    Event find(String name, String id) {
        return events.stream().filter(e -> e.getName().equals(name) && id.equals(e.getData().getString("id")))
                .findFirst().orElse(null);
    }

    /**
     * Stops the activity and moves the main looper clock 11 s. That passes the 10 s background gap
     * after which SessionsTest shows a new session starts, and then the activity comes back.
     */
    static void newSession(ActivityController<?> activity) {
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        activity.restart().resume();
    }

    @Test
    public void configPreCacheShowClickAndSessions() throws Exception {
        List<Throwable> rxErrors = new CopyOnWriteArrayList<>();
        // Collects errors RxJava would otherwise send to its default handler, so the last
        // assertion can require that there were none.
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        // Encodes an 8x8 bitmap as PNG to get real image bytes for the file responses.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();

        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Records every path before answering, including the targets of redirects the
                // client follows.
                paths.add(request.getPath());
                if (request.getPath().startsWith("/files/")) {
                    // The 300 ms header delay keeps each download in flight for a while.
                    return new MockResponse().setBody(new Buffer().write(png)).setHeadersDelay(300, TimeUnit.MILLISECONDS);
                }
                if (request.getPath().equals("/moved/close.png")) {
                    // Redirects the close image; the cache still stores it under the /moved url.
                    return new MockResponse().setResponseCode(301).addHeader("Location", "/files/close.png");
                }
                if (request.getPath().equals("/missing.png")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (request.getPath().startsWith("/track/click/")) {
                    // Click tracking answers with a redirect to a market url, which the test later
                    // expects an activity to open.
                    return new MockResponse().setResponseCode(302).addHeader("Location", "market://details?id=com.example.dialog");
                }
                // Any other request is a multipart post. The regex, with (?s) so that . spans
                // lines, looks for a part named action whose value after the blank line is promo.
                // Only that request gets the promo JSON; everything else gets an empty object.
                boolean isPromo = request.getBody().readUtf8().matches("(?s).*name=\"action\"\r\n(?:.*\r\n)*?\r\npromo\r\n.*");
                return new MockResponse().setBody(isPromo ? promo(server) : "{}");
            }
        });
        server.start();
        // Points the module's API base at the mock server with the trailing slash removed; the
        // property is cleared in finally.
        System.setProperty("lorrafen.api.base", server.url("/").toString().replaceAll("/$", ""));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            Modules.start(app);
            ConfigManager.getInstance(app);
            // session 1 runs with a plain Activity resumed (as the app's PopupMessage is one) when the module starts
            ActivityController<Activity> popup = Robolectric.buildActivity(Activity.class).setup();
            CrossPromoManager manager = CrossPromoManager.getOrCreate(app);
            List<Integer> codes = new CopyOnWriteArrayList<>();
            // Event codes from the manager are collected from here on; the show, close and
            // web-timer steps are checked against them.
            manager.getEvents().subscribe(codes::add);
            events = Modules.captureEvents();

            ConsentManager.getInstance().updateConsentState(101);
            assertTrue("the promo reply enables the module", Await.until(manager::isEnabled));

            // pre-cache: the full campaign's three images, saved under their urls (the close image's before its redirect)
            List<File> files = Arrays.asList(
                    new File(CacheFileResolver.getCachePath(app, server.url("/files/portrait.png").toString())),
                    new File(CacheFileResolver.getCachePath(app, server.url("/files/landscape.png").toString())),
                    new File(CacheFileResolver.getCachePath(app, server.url("/moved/close.png").toString())));
            // Waits until all three files reach the PNG's size, then compares their bytes, so a
            // half-written file fails.
            assertTrue(Await.until(() -> files.stream().allMatch(f -> f.length() == png.length)));
            for (File file : files) {
                assertArrayEquals(png, Files.readAllBytes(file.toPath()));
            }

            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
            // The AppCompat theme must be set before setup runs onCreate, because the campaign
            // dialogs are support fragments on this activity.
            host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            host.setup();
            // The popup activity is torn down only after host is resumed, so no moment passes with
            // no started activity.
            popup.pause().stop().destroy();

            // session 1: the full campaign
            assertTrue(manager.show(host.get()));
            assertTrue(Await.until(() -> codes.contains(101)));
            CrossPromoDialog full = (CrossPromoDialog) host.get().getSupportFragmentManager().findFragmentByTag("CrossPromoDialog");
            assertNotNull(full);
            assertEquals("full1", full.getCampaign().getId());
            Event shown = event("ad_crosspromo_show", "full1");
            assertEquals("com.example.full", shown.getData().getString("app"));
            assertEquals("count before this show", "0", shown.getData().getString("count"));
            // The stored impression count is 1 after one show, while the event reported 0 from
            // before it.
            assertEquals(1, (int) new CrossPromoPrefs(app).getImpressions("full1").blockingFirst());
            // The impression url on full1 is requested, and its status 200 is logged as an event.
            assertEquals("200", event("ad_crosspromo_trackStatus", "full1").getData().getString("statusCode"));
            assertTrue(paths.contains("/track/show/full1"));
            assertFalse("one promo at a time", manager.show(host.get()));

            // Clicking the close image must emit 102 and remove the fragment before the next step.
            full.getView().findViewById(R.id.imageCloseButton).performClick();
            assertTrue(Await.until(() -> codes.contains(102)
                    && host.get().getSupportFragmentManager().findFragmentByTag("CrossPromoDialog") == null));
            assertNotNull(event("ad_crosspromo_close", "full1"));
            assertFalse("no second show in the same session", manager.show(host.get()));

            // session 2: the dialog campaign; its click opens the Location of the redirect
            newSession(host);
            // newSession has moved the session id from 1 to 2.
            assertEquals(2, LifecycleManager.observeSessionsGlobal().blockingFirst().getId());
            assertTrue(manager.show(host.get()));
            assertTrue(Await.until(() -> find("ad_crosspromo_show", "dialog1") != null));
            SimpleCampaignDialog simple = (SimpleCampaignDialog) host.get().getSupportFragmentManager().findFragmentByTag("SimpleCampaignDialog");
            // SimpleCampaignDialog shows an AlertDialog, whose buttons the test presses directly.
            AlertDialog alert = (AlertDialog) simple.getDialog();
            assertTrue(alert.isShowing());
            assertEquals(1, (int) new CrossPromoPrefs(app).getImpressions("dialog1").blockingFirst());
            assertFalse(manager.show(host.get()));

            // The positive button logs a click and requests the tracking url. It then starts an
            // activity whose data is the redirect's market url.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNotNull(event("ad_crosspromo_click", "dialog1"));
            assertTrue(Await.until(() -> paths.contains("/track/click/dialog1")));
            assertTrue(Await.until(() -> shadowOf(host.get()).peekNextStartedActivity() != null));
            assertEquals("market://details?id=com.example.dialog", shadowOf(host.get()).getNextStartedActivity().getDataString());

            // back within 2 s of the click: a miss-click
            host.pause().stop();
            host.restart().resume();
            assertNotNull(event("ad_crosspromo_missclick", "dialog1"));

            // session 3: the web campaign; its close button and the reward come after 5 s
            newSession(host);
            assertTrue(manager.show(host.get()));
            assertTrue(Await.until(() -> find("ad_crosspromo_show", "web1") != null));
            WebCampaignDialog web = (WebCampaignDialog) host.get().getSupportFragmentManager().findFragmentByTag("WebCampaignDialog");
            WebView page = web.getView().findViewById(R.id.webview);
            // The WebView was asked to load the campaign's page url.
            assertEquals(server.url("/page").toString(), shadowOf(page).getLastLoadedUrl());
            View close = web.getView().findViewById(R.id.btnClose);
            // closeButtonHidden keeps the button GONE until the 5 s timer fires.
            assertEquals(View.GONE, close.getVisibility());
            assertFalse(codes.contains(103));
            // Advancing the clock 5 s must both emit 103 and make the close button visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(codes.contains(103));
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            assertNotNull(event("ad_crosspromo_close", "web1"));
            // shown again, its page loses the renderer: the dialog closes and the app goes on
            WebCampaignDialog again = new WebCampaignDialog();
            again.setArguments(web.getArguments());
            again.show(host.get().getSupportFragmentManager(), "again");
            shadowOf(Looper.getMainLooper()).idle();
            WebView againPage = again.getView().findViewById(R.id.webview);
            // The client must report the renderer loss as handled by returning true; a null detail
            // is passed.
            assertTrue(shadowOf(againPage).getWebViewClient().onRenderProcessGone(againPage, null));
            shadowOf(Looper.getMainLooper()).idle();
            // Once the looper idles, the dialog has removed itself.
            assertNull(host.get().getSupportFragmentManager().findFragmentByTag("again"));

            // session 4: a disabled reply turns the module off and deletes the cached files
            disabled = true;
            newSession(host);
            // After the new session, the wait passes only when the module is off and all three
            // cached files are gone.
            assertTrue(Await.until(() -> !manager.isEnabled() && files.stream().noneMatch(File::exists)));
            assertFalse(manager.show(host.get()));
            // Any error that reached the Rx handler during the run fails the test here.
            assertEquals("no unhandled Rx errors", Arrays.asList(), rxErrors);
        } finally {
            // Restores RxJava's handler and the API base property and stops the server, even if an
            // assertion failed.
            RxJavaPlugins.reset();
            System.clearProperty("lorrafen.api.base");
            server.shutdown();
        }
    }
}
