/*
 * Downloads a preset archive over HTTP, saves it as preset.zip in the target directory, unpacks it
 * there with ZipExtractor and records the result in the preset manager. start enqueues the
 * request, and the success callback moves saving and unpacking onto an AsyncTask. Outcomes go to
 * the listener as status codes and to analytics as events. A shared cancelled flag, set by cancel,
 * is checked while saving and around unpacking, and it picks the reported code. start clears the
 * flag, so a cancel issued before start has no effect.
 */
package com.melvatia.drumpadmachine.download;

import android.net.Uri;
import android.os.AsyncTask;

import com.melvatia.drumpadmachine.ApiUrls;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.archive.ZipExtractor;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.drumpad.machine.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PresetDownloader {

    private static final String TAG = "a";

    /**
     * Created only once the archive is saved, so that cancel can reach an extraction that is
     * already running.
     */
    private ZipExtractor extractor;
    /**
     * Set by start; every elapsed time in the analytics events is measured from it.
     */
    private long startTime;
    private boolean cancelled;
    private String presetId;

    public void start(final String variant,
                      final String presetId,
                      final String directory,
                      final DownloadListener listener) {
        startTime = System.currentTimeMillis();
        this.presetId = presetId;
        this.cancelled = false;

        // content_url is formatted with the preset ID and made into a full URL. Only its scheme
        // and authority become the Retrofit base, and its path is passed to downloadFile below.
        final Uri presetUri = Uri.parse(ApiUrls.getContentUrl(DrumPadMachineApplication.getInstance().getString(R.string.content_url, presetId)));

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(presetUri.getScheme() + "://" + presetUri.getAuthority())
                .client(builder.readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).build())
                .build();

        final PresetApi presetApi = retrofit.create(PresetApi.class);

        String path = presetUri.getPath();
        Call<ResponseBody> call = presetApi.downloadFile(path);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Only 2xx responses reach the save path. Others log the error body and report
                // code 3, or code 1 if a cancel arrived meanwhile.
                if (response.isSuccessful()) {
                    reportStatus(true);
                    Logger2.debug(TAG, "Got the body for the file");

                    // A cancel that landed during the request closes the unread streamed body and
                    // skips both saving and unpacking.
                    if (cancelled) {
                        response.body().close();
                        return;
                    }
                    // Retrofit calls back on the Android main thread, so file writing and
                    // unpacking run on a background AsyncTask.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // These defaults apply when an ID is not numeric: "abc" leaves
                            // iPresetId at 0, and a bad variant leaves 1 even when the preset ID
                            // parsed.
                            int iPresetId = 0, iVariantId = 1;
                            try {
                                iPresetId = Integer.valueOf(presetId);
                                iVariantId = Integer.valueOf(variant);
                            } catch (Exception e) {
                                // Suppress errors.
                            }

                            // saveResponse also returns false on cancel, so a cancel during the
                            // download lands in the else branch with code 1.
                            if (saveResponse(response.body(), directory, listener) && !cancelled) {
                                reportStatus(false);
                                extractor = new ZipExtractor(listener);

                                // Covers a cancel that arrived after the check above but before
                                // extractor was assigned, when cancel still found it null.
                                if (cancelled) {
                                    extractor.cancel();
                                }
                                if (extractor.extractFile(directory, "/preset.zip")) {
                                    // Read once, so a cancel arriving meanwhile can't both mark the
                                    // preset downloaded and delete its directory.
                                    boolean kept = !cancelled;
                                    DrumPadMachineApplication.getInstance().getPresetManager().updatePresetState(iPresetId, kept, iVariantId);
                                    if (!kept) {
                                        deleteDirectory(directory);
                                    }
                                    listener.onStatus(kept ? 0 : 1);
                                } else {
                                    DrumPadMachineApplication.getInstance().getPresetManager().updatePresetState(iPresetId, false, iVariantId);
                                    deleteDirectory(directory);
                                    listener.onStatus(2);
                                }
                            } else {
                                reportFailure();
                                DrumPadMachineApplication.getInstance().getPresetManager().updatePresetState(iPresetId, false, iVariantId);
                                deleteDirectory(directory);
                                listener.onStatus(cancelled ? 1 : 4);
                            }
                            return null;
                        }
                    }.execute();
                } else {
                    reportFailure();
                    String error = "";
                    try {
                        // The error body is read only for the log line; any failure while reading
                        // it leaves the message empty.
                        error = response.errorBody().string();
                    } catch (Exception e) {
                        // Suppress errors.
                    }
                    Logger2.debug(TAG, "Connection failed: " + error);
                    deleteDirectory(directory);
                    listener.onStatus(cancelled ? 1 : 3);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                reportFailure();
                Logger2.logException(TAG, String.format("Exception during dowloading: %s", t.getMessage()), t);
                if (listener != null) {
                    // The request produced no response. The directory is left as it is, and code 3
                    // is sent even after a cancel.
                    listener.onStatus(3);
                }
            }
        });
    }

    private boolean saveResponse(final ResponseBody body, final String directory, final DownloadListener listener) {
        // mkdir creates only the last level, so the parent of directory must already exist;
        // otherwise opening the output stream fails and false is returned.
        new File(directory).mkdir();

        File file = new File(directory + "/preset.zip");
        InputStream is = null;
        OutputStream os = null;
        try {
            Logger2.debug(TAG, "File Size=" + body.contentLength());

            is = body.byteStream();
            os = new FileOutputStream(file);

            byte data[] = new byte[4096];
            int count;
            int progress = 0;
            while (!cancelled && (count = is.read(data)) != -1) {
                os.write(data, 0, count);
                progress += count;
                // Progress is per mille of Content-Length: 2048 of 8192 bytes gives 250, and the
                // full body gives 1000.
                listener.onProgress((int) ((float) progress / body.contentLength() * 1000.0f));
                Logger2.verbose(TAG, "Progress: " + progress + "/" + body.contentLength() + " >>>> " + (float) progress / body.contentLength());
            }
            os.flush();
            Logger2.debug(TAG, cancelled ? "Download cancelled" : "File saved successfully!");
            // A cancelled download returns false and leaves a partial preset.zip for the caller to
            // delete with the directory.
            return !cancelled;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException(TAG, String.format("Failed to save the file! due reason: %s", e.toString()), e);
            return false;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    private boolean deleteDirectory(final String path) {
        boolean deleted = false;
        try {
            File dir = new File(path);
            // cleanDirectory empties the tree first, because File.delete only removes an empty
            // directory. If the directory is missing it throws, and the catch logs this and
            // returns false.
            org.apache.commons.io.FileUtils.cleanDirectory(dir);
            //noinspection ResultOfMethodCallIgnored
            deleted = dir.delete();
            Logger2.debug(TAG, String.format("Directory \'%s\' %s ", path, deleted ? "was deleted" : "was not deleted"));
        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't delete directory \'%s\' due reason: %s", path, e.toString()), e);
        }
        return deleted;
    }

    public void cancel() {
        // Stops a running extraction. The flag is also set so that later checks in the background
        // task see it.
        if(extractor != null) {
            extractor.cancel();
        }
        cancelled = true;
    }

    private void reportFailure() {
        // Failure events carry the same rounded time_05s value that reportStatus sends for the
        // completed event.
        String elapsed05s = formatSeconds(CommonUtils.roundToStep(elapsedSeconds(), 0.5));
        final String eventName = "preset_download_failed";
        Logger2.debug(TAG, String.format("%s: %s", eventName, elapsed05s));

        HashMap<String, String> defParams = new HashMap<>();
        addCommonParams(defParams);
        defParams.put("time_05s", elapsed05s);
        sendEvent(eventName, defParams);
    }

    private void reportStatus(final boolean start) {
        final String eventName = start ? "preset_download_started" : "preset_download_completed";
        // The started event sends the raw elapsed time to one decimal under time_01s. The
        // completed event first passes it through roundToStep with 0.5 and sends it under
        // time_05s.
        final String elapsed = start ? formatSeconds(elapsedSeconds()) : formatSeconds(CommonUtils.roundToStep(elapsedSeconds(), 0.5));
        final String paramName = start ? "time_01s" : "time_05s";

        Logger2.debug(TAG, String.format("%s: %s", eventName, elapsed));

        HashMap<String, String> defParams = new HashMap<>();
        addCommonParams(defParams);
        defParams.put(paramName, elapsed);
        sendEvent(eventName, defParams);
    }

    /**
     * Shared by every event: presetId from the last start call, a fixed CDN name and the placement
     * stored for "downloads".
     */
    private void addCommonParams(HashMap<String, String> map) {
        map.put("id", presetId);
        map.put("cdn_name", "cdn-content.example");
        map.put("placement", DrumPadMachineApplication.getInstance().getAppPreferences().getPlacement("downloads"));
    }

    private double elapsedSeconds() {
        return (System.currentTimeMillis() - startTime) / 1000.0;
    }

    private String formatSeconds(double seconds) {
        // Locale.US keeps the dot as the decimal separator on any device locale, so 12.345 becomes
        // "12.3".
        return String.format(Locale.US, "%.1f", seconds);
    }

    private void sendEvent(final String event, final Map<String, String> params) {
        List<Analytics.AnalyticsParams> paramList = new ArrayList<>();
        if (params != null) {
            // Parameter order follows HashMap iteration, not the order the parameters were put.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Analytics.AnalyticsParams param = Analytics.AnalyticsParams.of(entry.getKey(), entry.getValue());
                paramList.add(param);
            }
        }
        Analytics.AnalyticsParams[] paramArray = new Analytics.AnalyticsParams[paramList.size()];
        paramList.toArray(paramArray);
        Analytics.logEvent(event, paramArray);
    }

    /**
     * Save and unpack results are delivered on the AsyncTask thread, and connection results on
     * Retrofit's callback thread.
     */
    public interface DownloadListener {
        /**
         * Status codes: 0 success, 1 cancelled, 2 unpacking failed,
         * 3 connection failed, 4 download failed.
         */
        void onStatus(final int status);

        /**
         * Per-mille download progress, from 0 to 1000 when Content-Length is known.
         */
        void onProgress(final int progress);

        /**
         * Running count of extracted files, starting at 1; directory entries are not counted.
         */
        void onFileExtracted(final int index);
    }
}
