/*
 * Checks the EU path of the consent gate end to end: the two-page terms dialog, the single
 * multipart upload of the acceptance, the consent-sent flag, and the parsed purpose consents
 * written to the default shared preferences from the server's answer.
 */
package com.lorrafen.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.lorrafen.Await;

import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In the EU (by locale, no server check) Accept leads to the EU page; its Accept stores 102, then the upload. */
@RunWith(RobolectricTestRunner.class)
public class ConsentGateEuTest {

    @Test
    public void euPageStores102AndConsentIsUploadedOnce() throws Exception {
        MockWebServer server = new MockWebServer();
        // The IAB consent string the server returns, built by the test helper from two bit fields;
        // the test only checks that the first comes back in preferences.
        String iab = ConsentStrings.bitField("111100000000000000000001", "1011");
        server.enqueue(new MockResponse().setBody("{\"iab_consent_string\":\"" + iab + "\"}"));
        server.start();
        System.setProperty("lorrafen.api.base", server.url("/").toString().replaceAll("/$", ""));
        Locale.setDefault(Locale.GERMANY);
        try {
            ConsentGateTest.GateActivity activity = ConsentGateTest.startGate();
            View dialog = ConsentGateTest.termsDialogView(activity);
            // Terms state is 1 here, where the non-EU test sees -1.
            assertEquals(1, (int) ConsentManager.getInstance().observeTermsState().blockingFirst());

            dialog.findViewById(R.id.btnAccept).performClick();
            // Still 100: the first Accept only switches the dialog to page two.
            assertEquals("EU page first", 100, ConsentGateTest.consentState());
            assertEquals(activity.getString(R.string.eb_consent_terms_title_page_2),
                    ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
            dialog.findViewById(R.id.btnAccept).performClick();
            assertEquals(102, ConsentGateTest.consentState());
            assertTrue(Await.until(() -> activity.acquired));

            // The only request is this upload; takeRequest blocks until it arrives.
            RecordedRequest upload = server.takeRequest();
            assertEquals("/api.php/terms", upload.getPath());
            String body = upload.getBody().readUtf8();
            // Part values are matched together with their Content-Length header: terms_accepted is
            // 1, and page_count is 2 for the two pages shown.
            assertTrue(body.contains("name=\"terms_accepted\"\r\nContent-Length: 1\r\n\r\n1"));
            assertTrue(body.contains("name=\"page_count\"\r\nContent-Length: 1\r\n\r\n2"));
            // The sent flag is set only after the upload finishes, so the test waits for it.
            assertTrue(Await.until(() -> ConsentManager.getInstance().getConsentStorage().getConsentSent().blockingFirst()));
            assertEquals("111100000000000000000001", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getString("IABConsent_ParsedPurposeConsents", ""));
            assertEquals(1, server.getRequestCount());
        } finally {
            System.clearProperty("lorrafen.api.base");
            server.shutdown();
        }
    }
}
