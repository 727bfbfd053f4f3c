/*
 * Serves a generated preset zip from a MockWebServer and drives both the main screen's routing and
 * the download popup. A LocalBroadcastManager receiver collects every load-preset result so each
 * phase can count them. Mutable one-element arrays let later phases change what the dispatcher
 * serves: a truncated body, a throttled one, and finally no server at all. The phases share the
 * same popup intent and depend on order: the retry at the end reuses the popup from the
 * truncated-zip phase after its server is shut down. A separate server checks that a 200 whose
 * body breaks off is reported as a failure.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drumpad.machine.maker.R;
import com.lorrafen.Await;
import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.presets.PresetRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opening a preset from the main screen (MainActivityDPM.openPreset, the routing of a preset card)
 * and the download popup against a mockwebserver content host: a locked preset opens the preset
 * popup, a free one not on disk the download popup, whose zip is downloaded, unzipped, marked
 * downloaded and announced once by "load-preset", after which the main screen opens its pads; a
 * broken zip gives the unzip message (status 2) and a retry against a closed server the
 * connection-failed one (status 3).
 */
@RunWith(RobolectricTestRunner.class)
public class PresetDownloadTest {

    @Test
    public void cardRoutingDownloadAndErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PresetRepository presets = DrumPadMachineApplication.getInstance().getPresetManager();
        List<Intent> results = new CopyOnWriteArrayList<>();
        // Broadcasts land while Await polls from the test thread, so a copy-on-write list holds
        // them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("load-preset"));
        // 48 entries of 4000 zero bytes each, named 2_01.wav to 2_48.wav.
        byte[] zip = presetZip(2, 48);
        // The dispatcher reads these arrays on each request, so later phases can cut or throttle
        // the body without a new server.
        int[] zipLength = {zip.length};
        boolean[] slow = {false};
        List<String> zipRequests = new CopyOnWriteArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the preset 2 zip is served; every other path gets a 404.
                if (!"/content/2.zip".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                zipRequests.add(request.getPath());
                MockResponse response = new MockResponse().setBody(new Buffer().write(zip, 0, zipLength[0]));
                // Throttled to 256 bytes every 100 ms, so the body arrives in many steps and the
                // popup can be destroyed partway.
                return slow[0] ? response.throttleBody(256, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start();
        // Points content downloads at this server; set before the main screen is built.
        System.setProperty("melvatia.content.base", server.url("/").toString());

        ActivityController<MainActivityDPM> main = Robolectric.buildActivity(MainActivityDPM.class).setup();
        // Preset 3 is locked, so routing opens the preset popup.
        main.newIntent(openIntent(main.get(), 3));
        PadsTest.nextStarted(PresetPopup.class);

        // Preset 2 is free but not on disk, so routing opens the download popup.
        main.newIntent(openIntent(main.get(), 2));
        Intent popupIntent = PadsTest.nextStarted(DownloadingPresetPopup.class);
        DownloadingPresetPopup first = Robolectric.buildActivity(DownloadingPresetPopup.class, popupIntent).setup().get();
        assertTrue(Await.until(() -> !results.isEmpty()));
        assertTrue(results.get(0).getBooleanExtra("resultSuccess", false));
        assertEquals(2, results.get(0).getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -1));
        assertTrue(presets.hasValidDownload(2));
        // Exactly one zip request shows the download was not repeated.
        assertEquals(1, zipRequests.size());
        first.onBackPressed(); // before it closes itself: no failure follows the success
        shadowOf(Looper.getMainLooper()).idle();
        // Still one broadcast after back, so no failure follows the success.
        assertEquals(1, results.size());
        Intent pads = PadsTest.nextStarted(PadsActivity.class);
        assertEquals(2, pads.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -1));

        results.clear();
        // A zip local header is 30 bytes plus the 8-byte name 2_01.wav, so the data starts at byte
        // 38 and 50 bytes stops 12 bytes into it.
        zipLength[0] = 50; // cut inside the first file's data
        // A new popup from the same intent starts a fresh download of the truncated body.
        DownloadingPresetPopup popup = Robolectric.buildActivity(DownloadingPresetPopup.class, popupIntent).setup().get();
        TextView reason = popup.findViewById(R.id.failedReason);
        // Waits for both the broadcast and the shown reason, since they may arrive at different
        // times.
        assertTrue(Await.until(() -> !results.isEmpty() && reason.getText().length() > 0));
        assertFalse(results.get(0).getBooleanExtra("resultSuccess", true));
        assertEquals(app.getString(R.string.soundPackDetailsLoadingErrorUnzippingMessage), reason.getText().toString());
        assertFalse(presets.hasValidDownload(2));

        // a popup destroyed mid-download (a rotation) cancels its download: no late success
        results.clear();
        zipLength[0] = zip.length;
        slow[0] = true;
        ActivityController<DownloadingPresetPopup> rotated = Robolectric.buildActivity(DownloadingPresetPopup.class, popupIntent).setup();
        TextView percent = rotated.get().findViewById(R.id.percentLabel);
        // Leaving 0% shows the throttled download is under way before the popup is destroyed.
        assertTrue(Await.until(() -> !"0%".equals(percent.getText().toString())));
        rotated.pause().stop().destroy();
        assertTrue(Await.until(() -> !results.isEmpty()));
        // Destroying the popup mid-download must yield a failed result and leave preset 2 without
        // a valid download.
        assertFalse(results.get(0).getBooleanExtra("resultSuccess", true));
        assertFalse(presets.hasValidDownload(2));

        // banners: a 200 whose body breaks off is a failure, not a 200
        MockWebServer cut = new MockWebServer();
        // The body is sent in 4-byte chunks and the socket drops partway, so the response starts
        // as a 200 but never completes.
        cut.enqueue(new MockResponse().setChunkedBody("[{\"id\":1},{\"id\":2}]", 4)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        cut.start();
        // downloadFile must return 500 here rather than the 200 the server began with.
        assertEquals(500, FileDownloadTask.downloadFile(cut.url("/feed_banners_v1.json").url(), app, false,
                app.getFilesDir() + "/banners.json"));
        cut.shutdown();

        // The main server is shut down so that the retry below cannot connect.
        server.shutdown();
        results.clear();
        // Cleared so the wait sees the retry's message, not the unzip message still shown.
        reason.setText("");
        popup.findViewById(R.id.retry).performClick();
        // Runs a virtual second of main-looper work that the retry click posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Await.until(() -> !results.isEmpty() && reason.getText().length() > 0));
        assertEquals(app.getString(R.string.soundPackDetailsLoadingErrorUnexpectedMessage), reason.getText().toString());
    }

    /**
     * startWithPresetId starts the main screen with the preset id; that intent is taken from the
     * queue and later given to the running main screen through newIntent.
     */
    private static Intent openIntent(MainActivityDPM main, int presetId) throws InterruptedException {
        MainActivityDPM.startWithPresetId(main, presetId);
        return PadsTest.nextStarted(MainActivityDPM.class);
    }

    /** The pack as the content host serves it: <id>_01.wav .. <id>_NN.wav (short silent WAVs). */
    static byte[] presetZip(int presetId, int samples) throws IOException {
        // Locale.US and %02d give, for preset 2 and entry 1, 2_01.wav. try-with-resources closes
        // the zip stream, which writes the central directory before the bytes are returned.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= samples; i++) {
                zip.putNextEntry(new ZipEntry(String.format(Locale.US, "%d_%02d.wav", presetId, i)));
                zip.write(new byte[4000]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
