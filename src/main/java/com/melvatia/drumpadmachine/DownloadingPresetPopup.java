/*
 * Shows a popup screen that loads one preset's samples and reports the outcome to the rest of the
 * app by local broadcast. Callers go through launch, which resolves the samples directory, version
 * and sample count into intent extras. onCreate reads those extras, and startDownload then either
 * unpacks a bundled archive on the app executor or starts a PresetDownloader. Both paths feed the
 * shared progressListener, which drives the progress bar. On a final status the listener either
 * broadcasts success and closes, or broadcasts failure and swaps to a retry panel. The cancelled
 * flag is shared by back presses, the cancel broadcast and the listener, so a status after a
 * cancel, or a cancel after success, is not reported.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melvatia.drumpadmachine.archive.ZipExtractor;
import com.melvatia.drumpadmachine.download.PresetDownloader;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.crashlytics.android.Crashlytics;
import com.drumpad.machine.maker.R;

import java.io.File;
import java.util.Locale;

public class DownloadingPresetPopup extends FragmentActivity
{
    private final static String TAG = "DownloadingPresetPopup";

    /**
     * Uses the default samples directory and takes version and sample count from the preset
     * manager, with no transition.
     */
    public static void show(Context context, int presetId, boolean logOpen)
    {
        launch(context, null, presetId, null, null, false, logOpen, null);
    }

    /**
     * Same as show, but animates the shared cover from transitionView when the context is an
     * Activity.
     */
    public static void showWithTransition(Context context, int presetId, boolean logOpen, View transitionView)
    {
        launch(context, null, presetId, null, null, false, logOpen, transitionView);
    }
    
    /**
     * A failure before the popup starts, whether a missing directory or a failed startActivity, is
     * still reported as a failed load broadcast so listeners are not left waiting. That broadcast
     * always carries logOpen as false.
     */
    public static void launch(Context context, String samplesDir, int presetId, @Nullable Integer version, @Nullable Integer samples, boolean showInterstitial, boolean logOpen, View transitionView)
    {
        Intent intent = new Intent(context, DownloadingPresetPopup.class);

        // An empty directory falls back to the one AppUtils gives for the preset id as text.
        if (TextUtils.isEmpty(samplesDir))
        {
            samplesDir = AppUtils.getDownloadDir(context, presetId + "");
        }

        // The fallback can also come back empty; then nothing is launched and the toast reports
        // that storage is unavailable.
        if (TextUtils.isEmpty(samplesDir))
        {
            Toast.makeText(context, R.string.ext_storage_not_available, Toast.LENGTH_LONG).show();
            sendLoadBroadcast(false, presetId, false);
            return;
        }

        intent.putExtra("samplesDir", new File(samplesDir).getAbsolutePath());

        // Only missing values are filled from the preset record, so a value the caller passed
        // wins. An unknown preset leaves both null, and their extras are then left out.
        if (version == null || samples == null)
        {
            PresetInfoDTO presetInfo = DrumPadMachineApplication.getInstance().getPresetManager().getPreset(presetId);
            if (presetInfo != null)
            {
                version = version != null ? version : presetInfo.getVersion();
                samples = samples != null ? samples : presetInfo.getFiles().size();
            }
        }

        intent.putExtra("com.melvatia.drumpadmachine.extra_preset_id", presetId);
        if (version != null)
        {
            // The version travels as a string; startDownload parses it back and uses 1 if it is
            // absent or not a number.
            intent.putExtra("presetVersion", version + "");
        }
        if (samples != null)
        {
            // startDownload falls back to 48 when this extra is absent.
            intent.putExtra("samplesAmount", samples);
        }

        intent.putExtra("showInterstitial", showInterstitial);
        if (logOpen)
        {
            intent.putExtra("logOpen", true);
        }
        
        try
        {
            // A scene transition needs an Activity to animate from; otherwise the plain start is
            // used. The shared element name "presetImage" has to match a view in the popup's
            // layout.
            if (transitionView == null || !(context instanceof Activity))
            {
                context.startActivity(intent);
            }
            else
            {
                context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, transitionView, "presetImage").toBundle());
            }
        }
        catch (Exception e)
        {
            Logger2.error(TAG, String.format("Can't launch activity due reason: %s", e.getMessage()));
            Crashlytics.logException(e);
            sendLoadBroadcast(false, presetId, false);
        }
    }

    /**
     * Handles a relaunch while the popup is already shown. The same preset keeps its running load,
     * while a different one cancels the current download and restarts with the new id. Extras such
     * as samplesDir and presetVersion are then read from this new intent, because setIntent
     * replaced it.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents without a preset id replace the stored intent but change nothing else.
        if (!intent.hasExtra("com.melvatia.drumpadmachine.extra_preset_id")) return;
        int presetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);
        if (this.presetId != presetId)
        {
            if (downloader != null)
                downloader.cancel();
            this.presetId = presetId;
            PresetInfoDTO data = DrumPadMachineApplication.getInstance().getPresetManager().getPreset(presetId);
            if (data == null) return;
            startDownload();
            CommonUtils.loadCover(data, mCover, mCover.getHeight(), mCover.getWidth(), R.drawable.no_cover_large, null);
        }
    }

    /**
     * Set once the outcome has been reported or the user backed out. After that, onStatus drops
     * results and onBackPressed sends no second failure.
     */
    private boolean cancelled = false;

    /**
     * Stays -1 until onCreate reads the extra; a missing extra gives -2.
     */
    private int presetId = -1;

    /**
     * Closes the popup when another part of the app broadcasts that this preset's download was
     * cancelled; broadcasts for other ids are ignored. Closing goes through onBackPressed, so the
     * failure is still reported only once.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2) == presetId)
            {
                cancel(null);
            }
        }
    };

    @BindView(R.id.progressBar)
    ProgressBar downloadProgressBar;
    @BindView(R.id.percentLabel)
    TextView percent;

    @BindView(R.id.content)
    ViewGroup mContent;
    @BindView(R.id.cover)
    ImageView mCover;

    @BindView(R.id.progress_section)
    View progressSection;
    @BindView(R.id.retry_section)
    View retrySection;
    @BindView(R.id.retry)
    View retryBtn;
    @BindView(R.id.retryLabel)
    View retryText;
    @BindView(R.id.retryProgress)
    View retryProgress;
    @BindView(R.id.failedReason)
    TextView errorLabel;
    @BindView(R.id.root)
    View mRoot;

    Unbinder binder;
    /**
     * Only set for presets fetched over the network; internal presets use extractor instead, which
     * is why each cancel call checks for null.
     */
    private PresetDownloader downloader;
    private ZipExtractor extractor;
    /**
     * Divides extraction progress; it is re-read from the intent on every start.
     */
    private int samplesAmount;
    private boolean logOpen;

    /**
     * The enter transition is postponed until the cover has loaded, so the shared image animates
     * into a filled view. An unknown preset releases the transition at once and returns before the
     * receiver is registered or any load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        supportPostponeEnterTransition();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.progress_dialog);

        binder = ButterKnife.bind(this);

        Intent intent = getIntent();
        presetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);

        // Clips the content's children to its outline, an API only present from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mContent.setClipToOutline(true);
        }

        downloadProgressBar = findViewById(R.id.progressBar);
        percent = findViewById(R.id.percentLabel);

        logOpen = getIntent().getBooleanExtra("logOpen", false);

        PresetInfoDTO data = DrumPadMachineApplication.getInstance().getPresetManager().getPreset(presetId);
        if (data == null) { supportStartPostponedEnterTransition(); return; }
        CommonUtils.loadCover(
                data,
                mCover,
                -1,
                -1,
                R.drawable.no_cover_large,
                (isEmpty, exception) -> onCoverLoaded(isEmpty, exception));

        ViewCompat.setOnApplyWindowInsetsListener(mRoot, (v, insets) -> onWindowInsetsApplied(v, insets));

        // Registered through LocalBroadcastManager on the application context and removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance())
                .registerReceiver(cancelReceiver, new IntentFilter("com.melvatia.drumpadmachine.download_cancelled"));

        startDownload();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Taps outside the window do not close it; only back or the cancel button ends a load
        // early.
        setFinishOnTouchOutside(false);

        // Below Android O the screen is locked to portrait; from O on, orientation is not set
        // here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Retry is wired here, while the generated binding only wires cancel.
        retryBtn.setOnClickListener(this::onRetryClick);
    }

    private void onCoverLoaded(boolean isEmpty, Throwable exception)
    {
        supportStartPostponedEnterTransition();
    }

    /**
     * When a display cutout reaches into the top edge, fullscreen is dropped so content is not
     * drawn under it. The cutout is then consumed so child views do not apply it again.
     */
    private WindowInsetsCompat onWindowInsetsApplied(View v, WindowInsetsCompat insets)
    {
        DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout != null && cutout.getSafeInsetTop() > 0)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        return insets.consumeDisplayCutout();
    }

    /**
     * Shows a spinner in place of the retry label for one second before retryDownload runs; the
     * button stays disabled meanwhile, so repeated taps are blocked.
     */
    private void onRetryClick(View view)
    {
        retryBtn.setEnabled(false);
        retryText.setVisibility(View.INVISIBLE);
        retryProgress.setVisibility(View.VISIBLE);
        errorLabel.setVisibility(View.INVISIBLE);
        view.postDelayed(this::retryDownload, 1000);
    }

    /**
     * Restores the retry button, then either shows the no-connection message on the retry panel or
     * restarts the load, which hides that panel. A failed restart is logged instead of crashing
     * the popup.
     */
    private void retryDownload()
    {
        try
        {
            retryBtn.setEnabled(true);
            retryText.setVisibility(View.VISIBLE);
            retryProgress.setVisibility(View.GONE);

            if (!AppUtils.isNetworkAvailable(this))
            {
                errorLabel.setText(getString(R.string.soundPackDetailsLoadingErrorInternetConnectionMessage));
            }
            else
            {
                startDownload();
            }
            errorLabel.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            Logger2.logException(TAG, String.format("Can't start download due reson: %s", e.toString()), e);
        }
    }

    /**
     * Stops a running network download so it no longer reports to a destroyed popup.
     */
    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).unregisterReceiver(cancelReceiver);
        if (downloader != null)
            downloader.cancel();
        super.onDestroy();
    }

    /**
     * Resets the view to 0% and shows the progress panel, then picks the source. Presets the
     * manager marks as internal are unpacked from the bundled raw archive on the executor; all
     * others are fetched into samplesDir by a new PresetDownloader. It runs on create, on a new
     * preset and on retry, and each call replaces the earlier downloader or extractor.
     */
    void startDownload()
    {
        DrumPadMachineApplication.getInstance().getPresetManager().markPresetOpened(this.presetId);

        downloadProgressBar.setProgress(0);
        percent.setText(String.format(Locale.getDefault(), "%d%%", 0));
        retrySection.setVisibility(View.GONE);
        progressSection.setVisibility(View.VISIBLE);
        String version = getIntent().getStringExtra("presetVersion");
        samplesAmount = getIntent().getIntExtra("samplesAmount", 48);

        int presetId = CommonUtils.parseIntOrDefault(this.presetId + "", Integer.MIN_VALUE);
        // A missing or non-numeric version is recorded as 1 once the preset is stored.
        int versionInt = CommonUtils.parseIntOrDefault(version, 1);

        String samplesDir = getIntent().getStringExtra("samplesDir");

        if (DrumPadMachineApplication.getInstance().getPresetManager().isInternalPreset(presetId))
        {
            extractor = new ZipExtractor(progressListener);
            DrumPadMachineApplication.getInstance().getExecutor().executeConcurrently(() -> extractPreset(samplesDir, presetId, versionInt));
        }
        else
        {
            downloader = new PresetDownloader();
            downloader.start(version, this.presetId + "", samplesDir, progressListener);
        }
    }

    /**
     * Runs on the executor. On success, the preset is recorded as present at versionInt before
     * status 0 is sent, so whatever reacts to that status sees the updated state. Any failure is
     * reported as 2, which the popup shows as the unzipping error.
     */
    private void extractPreset(String samplesDir, int presetId, int versionInt)
    {
        boolean isSuccess = extractor.extract(samplesDir, DrumPadMachineApplication.getInstance().getResources().openRawResource(R.raw.i0));
        if (isSuccess)
        {
            DrumPadMachineApplication.getInstance().getPresetManager().updatePresetState(presetId, true, versionInt);
            progressListener.onStatus(0);
        }
        else
        {
            progressListener.onStatus(2);
        }
    }

    /**
     * Unpacks the default preset from the bundled archive into its download directory at version
     * 1, with no screen; the listener only logs progress and the result.
     */
    public static void extractInternalPreset()
    {
        PresetDownloader.DownloadListener listener = new PresetDownloader.DownloadListener()
        {
            @Override
            public void onProgress(int progress)
            {
            }

            @Override
            public void onFileExtracted(int progress)
            {
                Logger2.verbose(TAG, String.format(Locale.US, "Internal preset extracted: %d", progress));
            }

            @Override
            public void onStatus(int errorCode)
            {
                if (errorCode == 0)
                {
                    Logger2.debug(TAG, "Internal preset extracted successfully");
                }
                else
                {
                    Logger2.debug(TAG, String.format(Locale.US, "Internal preset extraction failed with errorCode: %d", errorCode));
                }
            }
        };

        int presetId = DrumPadMachineApplication.getInstance().getPresetManager().getDefaultPresetId();

        String samplesDir = AppUtils.getDownloadDir(DrumPadMachineApplication.getInstance(), presetId + "");

        extractInBackground(samplesDir, listener, presetId, 1);
    }

    private static void extractInBackground(String samplesDir, PresetDownloader.DownloadListener listener, int presetId, int versionInt)
    {
        ZipExtractor extractor = new ZipExtractor(listener);
        DrumPadMachineApplication.getInstance().getExecutor().executeConcurrently(() -> extractWith(extractor, samplesDir, listener, presetId, versionInt));
    }

    /**
     * Same flow as extractPreset, but static, so it needs no activity and reports to the listener
     * it is given.
     */
    private static void extractWith(final ZipExtractor extractor, final String samplesDir, final PresetDownloader.DownloadListener listener, final int presetId, final int versionInt)
    {
        boolean isSuccess = extractor.extract(samplesDir, DrumPadMachineApplication.getInstance().getResources().openRawResource(R.raw.i0));
        if (isSuccess)
        {
            DrumPadMachineApplication.getInstance().getPresetManager().updatePresetState(presetId, true, versionInt);
            listener.onStatus(0);
        }
        else
        {
            listener.onStatus(2);
        }
    }

    /**
     * The generated binding calls this from the cancel button, and cancelReceiver calls it with a
     * null view; the view is not used.
     */
    @OnClick
    public void cancel(View view)
    {
        this.onBackPressed();
    }

    /**
     * Cancels any network download and broadcasts a failed load at most once. reported holds
     * whether cancelled was already set, so a second back press, or one after success, sends
     * nothing more.
     */
    @Override
    public void onBackPressed()
    {
        boolean reported = cancelled;
        cancelled = true;
        if (downloader != null)
        {
            downloader.cancel();
        }
        if (!reported) notifyLoadResult(false);
        super.onBackPressed();
    }

    // Download fills the first 80% of the progress, extraction the remaining 20%.
    PresetDownloader.DownloadListener progressListener = new PresetDownloader.DownloadListener()
    {
        @Override
        public void onProgress(int progress)
        {
            percent.post(() -> showProgress(progress));
        }

        private void showProgress(int progress)
        {
            // The bar counts in tenths of a percent, as in showExtractProgress. A download value
            // of 500 gives 400 on the bar and a label of 40%, and 1000 gives 800 and 80%.
            int transformed = Math.round(progress * 0.8f);
            downloadProgressBar.setProgress(transformed);
            percent.setText(String.format(Locale.getDefault(), "%d%%", transformed / 10));
        }

        @Override
        public void onFileExtracted(int progress)
        {
            percent.post(() -> showExtractProgress(progress));
        }

        private void showExtractProgress(int progress)
        {
            // Each extracted file adds its share of the last 20 points. With 48 samples, file 24
            // gives 80 + round(50 * 0.2) = 90%, drawn as 900 on the bar.
            int transformed = 80 + Math.round(progress * 100.0f / samplesAmount * 0.19999999f);
            downloadProgressBar.setProgress(transformed * 10);
            percent.setText(String.format(Locale.getDefault(), "%d%%", transformed));
        }

        @Override
        public void onStatus(int errorCode)
        {
            // Results that arrive after a back press or an earlier success are dropped.
            if (cancelled) return;
            if (errorCode == 0)
            {
                // A back press in the second before the popup closes reports no failure.
                cancelled = true;
                notifyLoadResult(true);
                finishAfterDelay();
            }
            else
            {
                notifyLoadResult(false);
                // Status 1 broadcasts the failure but leaves the progress panel in place.
                if (errorCode != 1)
                {
                    // onStatus can arrive on the executor thread, so the view change is posted.
                    progressSection.post(() -> showError(errorCode));
                }
            }
        }

        private void showError(int errorCode)
        {
            // A missing network takes priority over the error code, so any failure while offline
            // shows the connection message.
            if (!AppUtils.isNetworkAvailable(DownloadingPresetPopup.this))
            {
                errorLabel.setText(getString(R.string.soundPackDetailsLoadingErrorInternetConnectionMessage));
            }
            else if (errorCode == 2)
            {
                errorLabel.setText(getString(R.string.soundPackDetailsLoadingErrorUnzippingMessage));
            }
            else if (errorCode == 4)
            {
                errorLabel.setText(getString(R.string.soundPackDetailsLoadingErrorNoSpaceMessage));
            }
            else
            {
                errorLabel.setText(getString(R.string.soundPackDetailsLoadingErrorUnexpectedMessage));
            }
            progressSection.setVisibility(View.GONE);
            retrySection.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posts to the main looper so finish runs on the UI thread, even when onStatus came from the
     * executor; the popup closes one second after success.
     */
    public void finishAfterDelay()
    {
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1000);
    }

    private void notifyLoadResult(boolean success)
    {
        sendLoadBroadcast(success, presetId, logOpen);
    }

    /**
     * Static so launch can report failures before any popup exists. Receivers match on the
     * "load-preset" action and read the id, logOpen and resultSuccess extras.
     */
    private static void sendLoadBroadcast(boolean success, int presetId, boolean logOpen)
    {
        Intent intent = new Intent("load-preset");
        intent.putExtra("com.melvatia.drumpadmachine.extra_preset_id", presetId);
        intent.putExtra("logOpen", logOpen);
        intent.putExtra("resultSuccess", success);

        LocalBroadcastManager.getInstance(DrumPadMachineApplication.getInstance()).sendBroadcast(intent);
    }
}
