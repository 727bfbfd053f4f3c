/*
 * Drives the consent gate activity against a local mock server outside the EU. It also holds
 * helpers the EU test reuses: starting the gate, finding the terms dialog's view and reading the
 * consent state. The test opens the terms link's page, has it closed, and checks that Accept in
 * the dialog still works afterwards.
 */
package com.lorrafen.consent;

import com.lorrafen.Modules;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrafen.Await;
import com.lorrafen.analytics.AnalyticsService;
import com.lorrafen.analytics.EventDispatcher;
import com.lorrafen.analytics.adjust.AdjustAnalytics;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The consent gate outside the EU: the server's gdpr-applies header says no, one Accept stores 101. */
@RunWith(RobolectricTestRunner.class)
public class ConsentGateTest {

    /**
     * Records that the gate reported consent; volatile so the test thread sees the write whichever
     * thread makes it.
     */
    public static class GateActivity extends ConsentActivity {
        volatile boolean acquired;

        @Override
        protected void onConsentAcquired() {
            acquired = true;
        }
    }

    MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        System.setProperty("lorrafen.api.base", server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("lorrafen.api.base");
        server.shutdown();
    }

    /** Starts the modules the gate needs and resumes a gate activity. */
    static GateActivity startGate() {
        Application app = RuntimeEnvironment.getApplication();
        Modules.start(app);
        ActivityController<GateActivity> controller = Robolectric.buildActivity(GateActivity.class);
        // The theme is set before setup(), which runs onCreate, so the activity is created with an
        // AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    static View termsDialogView(GateActivity activity) throws InterruptedException {
        // The dialog appears later, so the test waits for it; if it never appears, the lookup
        // below gives null and getView throws NullPointerException.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("ConsentTermsDialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ConsentTermsDialog");
        return dialog.getView();
    }

    static int consentState() {
        // blockingFirst gives the current consent state, e.g. 100 before any Accept.
        return ConsentManager.getInstance().observeConsentValue().blockingFirst();
    }

    @Test
    public void acceptStores101AndCallsOnConsentAcquired() throws Exception {
        // Queued before the gate starts, because starting it makes the GET request that reads this
        // header.
        server.enqueue(new MockResponse().addHeader("gdpr-applies", "0"));
        GateActivity activity = startGate();
        EventDispatcher.getInstance().subscribe(AnalyticsService.ADJUST, new AdjustAnalytics(activity.getApplication()));
        View dialog = termsDialogView(activity);
        assertEquals(100, consentState());
        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals(-1, (int) ConsentManager.getInstance().observeTermsState().blockingFirst());

        // the terms link's page loses its renderer: that page closes, the app and the gate go on
        TextView message = dialog.findViewById(R.id.tvMessage);
        ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].onClick(message);
        // Running the looper lets the link click open the terms page as WebViewDialogFragment.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment").getView().findViewById(R.id.webview);
        // Returning true tells WebView that the lost renderer was handled, so the app goes on; the
        // page's dialog is then removed.
        assertTrue(shadowOf(page).getWebViewClient().onRenderProcessGone(page, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment"));

        dialog.findViewById(R.id.btnAccept).performClick();
        assertEquals(101, consentState());
        assertTrue(Await.until(() -> activity.acquired));
        // The agree click is logged by the Adjust sink under its token, which shows the consent
        // event was sent.
        assertTrue("agree click reaches Adjust under its CSV token", Await.until(() -> ShadowLog.getLogsForTag("Adjust")
                .stream().anyMatch(log -> log.msg.startsWith("track gd0abr "))));
    }
}
