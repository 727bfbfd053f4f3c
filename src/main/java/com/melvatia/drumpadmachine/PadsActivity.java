/*
 * Runs the pad screen. It takes a preset id from the launching intent and creates one audio engine
 * and effects manager per activity. It labels and wires the sound buttons found in two scene
 * panels, then opens the preset, downloads it, or reports it as broken. The FX tabs, the touch
 * panel, the hold toggle and the per-group switches all write into the effects manager. Engine
 * callbacks drive the stop button, the record-and-rename flow and the restoring of saved scene
 * state. When the activity stops, effect and scene state are saved per preset id in shared
 * preferences. Lifecycle hooks also log analytics events, show ads or banners depending on premium
 * state, and run a one-time subscription sync after the first layout pass.
 */
package com.melvatia.drumpadmachine;

import com.drumpad.machine.maker.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.activities.SubscriptionIntroActivity;
import com.melvatia.drumpadmachine.activities.fragments.AlertDialogFragment;
import com.melvatia.drumpadmachine.audio.AudioEngine;
import com.melvatia.drumpadmachine.audio.pd.PdEngine;
import com.melvatia.drumpadmachine.effects.EffectsManager;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.ui.FXTouchPanel;
import com.melvatia.drumpadmachine.ui.GroupColors;
import com.melvatia.drumpadmachine.ui.GroupFxControl;
import com.melvatia.drumpadmachine.ui.GroupPanel;
import com.melvatia.drumpadmachine.ui.SoundBtn;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.FileNameFilter;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.melvatia.drumpadmachine.utils.analytics.Analytics;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * setPlayer registers this activity as the engine's listener. That is how onShotLength,
 * onPadStopped, onRecordSaved and onSamplesLoaded reach the UI code below.
 */
public class PadsActivity extends AppCompatActivity implements AudioEngine.EngineListener {

    private static final String TAG = PadsActivity.class.getSimpleName();

    @BindView(com.drumpad.machine.maker.R.id.root)
    ViewGroup root;

    @BindView(com.drumpad.machine.maker.R.id.effects)
    TabLayout mEffectsTab;

    @BindView(com.drumpad.machine.maker.R.id.fx_panel)
    View mFxSection;

    @BindView(com.drumpad.machine.maker.R.id.effects_panel)
    FXTouchPanel mFxTouchPanel;

    @BindView(com.drumpad.machine.maker.R.id.hold)
    CheckedTextView mHold;

    @BindView(com.drumpad.machine.maker.R.id.bpmBtnMain)
    View mFXModeButton;

    @BindView(com.drumpad.machine.maker.R.id.label)
    TextView mLabel;

    @BindView(com.drumpad.machine.maker.R.id.toggleButtonRecordIcon)
    ImageView mRecordButtonIcon;

    @BindView(com.drumpad.machine.maker.R.id.toggleButtonRecordLabel)
    TextView mRecordButtonText;

    @BindView(com.drumpad.machine.maker.R.id.openTutorial)
    View mTutorial;

    @BindView(com.drumpad.machine.maker.R.id.stop_sound)
    View mStop;

    /**
     * Root views of scene A and scene B. On tablets both are part of the activity layout. On
     * phones they are the two children of sceneFlipper. Every lookup of sound buttons, FX controls
     * and group panels walks these two trees.
     */
    private View panelA;
    private View panelB;

    /**
     * Stays null on tablet layouts. switchSceneAnimated returns before touching it there.
     */
    ViewFlipper sceneFlipper;
    /**
     * 0 while scene A is displayed and 1 for scene B. It mirrors sceneFlipper's displayed child
     * and is saved as SceneState.sceneB.
     */
    private int sceneIndex = 0;

    // Currently opened preset
    private PresetInfoDTO currentPreset;

    // Control for the currently loaded preset
    AudioEngine player;
    /**
     * Created together with player in initPlayer and bound to that engine. toggleHold, updateHold
     * and showTab call it without a null check, so they rely on initPlayer having run first.
     */
    EffectsManager fxController;

    /**
     * The "syncing" wait dialog shown during the first-run subscription sync. hideSyncDialog
     * resets it to null.
     */
    private AlertDialog syncDialog;

    /**
     * Id of the preset last passed to loadPreset. presetLoadReceiver ignores any broadcast for a
     * different id. It is -1 until the first load.
     */
    private int pendingPresetId = -1;
    /**
     * Taken from the launching intent. openPreset consumes it, so only the first missing download
     * after an intent starts a download.
     */
    private boolean autoDownload;
    /**
     * Holds the premium-state and FX touch-panel subscriptions. It is disposed in onDestroy.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();

    private AlertDialogFragment errorDialog;

    /**
     * FX switches keyed by group number, gathered from both panels. SparseArray.append falls back
     * to put, so a later view with the same group replaces an earlier one. 12 is only the initial
     * capacity.
     */
    private SparseArray<GroupFxControl> fxControls = new SparseArray<>(12);
    /**
     * Group panels keyed by group number. onFxControlChecked uses it to find the panel that
     * matches a switch.
     */
    private SparseArray<GroupPanel> groupPanels = new SparseArray<>(12);

    // Stats
    long startTime = -1;
    // All features usage
    boolean sequencerUsed = false;
    /**
     * Like sequencerUsed, these flags are reported as "1" or "0" in the preset_closed event logged
     * by onStop.
     */
    boolean recordUsed = false;
    boolean sceneUsed = false;
    boolean tutorialUsed = false;
    // Subscription sync
    CompositeDisposable syncSubscriptions = new CompositeDisposable();
    /**
     * Set when preset_opened is logged in onStart and cleared in onStop, so preset_closed is only
     * logged after a matching preset_opened.
     */
    private boolean presetOpened = false;

    /**
     * While recording, Back only stops the recording and sets closeAfterSave. The save dialog
     * later calls onBackPressed again once the file is renamed. By then the engine is no longer
     * recording, so that second call takes the else branch and leaves.
     */
    @Override
    @OnClick
    public void onBackPressed() {
        if (player != null && player.isRecording()) {
            player.stopRecording();
            closeAfterSave = true;
        } else {
            super.onBackPressed();
            // The interstitial request comes after super.onBackPressed, so it runs after the
            // activity has already started finishing.
            ActivityShareHelper.showInterstitial("interstitial_back");
            overridePendingTransition(R.anim.hold, R.anim.fade_out);
        }
    }

    /**
     * Applies the same exit transition as Back to every finish, including the ones triggered by
     * error paths below.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    /**
     * Every activity started from here, such as the subscription screen, fades in over this one.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    /**
     * With no preset given, the id used is getCurrentPresetId(). handleIntent uses the same id as its
     * fallback, and openPreset accepts it as openable.
     */
    public static void launch(Context context) {
        int presetId = DrumPadMachineApplication.getInstance().getPresetManager().getCurrentPresetId();
        // autoDownload is true only for custom presets here. A stock preset without a valid
        // download therefore gets the error dialog instead of a download.
        launch(context, presetId, true,
                DrumPadMachineApplication.getInstance().getPresetManager().isPresetCustom(presetId));
    }

    /**
     * Takes only the id from the DTO. handleIntent looks the preset up again in the repository.
     */
    public static void launch(Context context, PresetInfoDTO preset, boolean logOpen)  {
        launch(context, preset.getId(), logOpen);
    }

    /**
     * Launches from outside always allow one automatic download.
     */
    public static void launch(Context context, int id, boolean logOpen) {
        launch(context, id, logOpen, true);
    }

    protected static void launch(Context context, int id, boolean logOpen, boolean autoDownload) {
        Intent intent = new Intent(context, PadsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // These extra keys must match the ones handleIntent reads.
        intent.putExtra("com.melvatia.drumpadmachine.extra_preset_id", id);
        intent.putExtra("logOpen", logOpen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MainActivity.auto_download", autoDownload);
        context.startActivity(intent);
    }

    private PresetRepository presets() {
        return DrumPadMachineApplication.getInstance().getPresetManager();
    }

    /**
     * Does nothing when the intent carries no preset id. The -2 default is only returned when the
     * extra exists with another type, and the repository lookup then falls back to the current
     * preset.
     */
    protected void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("com.melvatia.drumpadmachine.extra_preset_id")) {
            return;
        }
        int openPresetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);
        // Once the extra is removed, a second handleIntent call on the same Intent object returns
        // at the hasExtra check.
        intent.removeExtra("com.melvatia.drumpadmachine.extra_preset_id");
        Logger2.debug("L" + TAG, String.format("Try to open preset with id=%s", openPresetId));
        // Try to select preset
        PresetInfoDTO selectedPreset = presets().getPreset(openPresetId);
        // An unknown id falls back to the repository's current preset. If that is also missing,
        // nothing is opened.
        if (selectedPreset == null) {
            selectedPreset = presets().getPreset(presets().getCurrentPresetId());
        }
        if (selectedPreset == null) {
            return;
        }

        // Defaults to true when the extra is absent.
        autoDownload = intent.getBooleanExtra("MainActivity.auto_download", true);
        currentPreset = selectedPreset;
        // initPlayer must run before openPreset, because openPreset hands player to the sound
        // buttons and calls reloadPreset on it.
        initPlayer();
        openPreset(selectedPreset);
    }

    /**
     * Sets the title and pad labels first, then either starts playback, downloads, shows the error
     * dialog, or hands the preset to PresetPopup.
     */
    private void openPreset(PresetInfoDTO preset) {
        currentPreset = preset;
        mLabel.setText(preset.getTitle());
        initSampleButtons(player);
        // Records when each preset was last opened, as epoch milliseconds stored as a string under
        // the id string.
        final SharedPreferences recs = getSharedPreferences("recs", MODE_PRIVATE);
        recs.edit().putString("" + preset.getId(), "" + new Date().getTime()).apply();
        PresetRepository pm = presets();
        // A preset opens in place if it is enabled, active, or the id equal to getCurrentPresetId(),
        // which launch(Context) uses. Any other preset goes to PresetPopup instead.
        if (pm.isPresetEnabled(preset.getId()) || pm.isPresetActive(preset.getId()) || preset.getId() == DrumPadMachineApplication.getInstance().getPresetManager().getCurrentPresetId()) {
            // A valid download is reloaded into the existing engine. The engine then reports
            // onSamplesLoaded, which restores effects and scene state.
            if (pm.hasValidDownload(preset.getId())) {
                player.reloadPreset(this, preset);
            } else {
                // Example: the first call after a launch with autoDownload true starts a download
                // and flips the flag off. A second missing download on the same intent shows the
                // corrupted-preset dialog.
                if (autoDownload) {
                    loadPreset(preset, true);
                    autoDownload = false;
                } else {
                    showPresetError(preset.getId());
                }
            }
            return;
        }
        // Any preset that cannot open in place is handed to PresetPopup, and the pads are left as
        // labelled above.
        PresetPopup.show(this, preset, null);
    }

    /**
     * When the files are ready, reload chooses reloadPreset over loadPreset. The same flag is
     * forwarded to the download popup.
     */
    private void loadPreset(PresetInfoDTO preset, boolean reload) {
        // Set before either branch so that presetLoadReceiver can match the broadcast for this id.
        pendingPresetId = preset.getId();
        Logger2.debug("L" + TAG, String.format("Try to load preset with id='%s'", preset.getId()));

        PresetRepository presets = DrumPadMachineApplication.getInstance().getPresetManager();
        // Only a preset that is both validly downloaded and active is loaded straight into the engine.
        // Everything else goes through the download popup.
        if (presets.hasValidDownload(preset.getId()) && presets.isPresetActive(preset.getId())) {
            if (reload) {
                player.reloadPreset(this, preset);
            } else {
                player.loadPreset(this, preset);
            }
            return;
        }
        // Show progress dialog
        DownloadingPresetPopup.launch(this, null,
                preset.getId(), preset.getVersion(), preset.getFiles().size(), false, reload, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must bind before any @BindView field is touched. The inset listener and the
        // panel lookups below rely on that.
        super.onCreate(savedInstanceState);
        setContentView(com.drumpad.machine.maker.R.layout.section_panel_1);
        ButterKnife.bind(this);

        // Starting point for the time_1s value in preset_closed. It is taken once per activity
        // instance, not once per onStart.
        startTime = SystemClock.elapsedRealtime();

        // Adds the cutout's safe inset as a top margin on root. On API 21 and up this listener is
        // replaced further down.
        ViewCompat.setOnApplyWindowInsetsListener(root, PadsActivity::applyTopInset);

        // Tablets show both panels side by side. Phones put them into a ViewFlipper that shows one
        // at a time.
        if (isTabletLayout()) {
            panelA = findViewById(com.drumpad.machine.maker.R.id.panel_a);
            panelB = findViewById(com.drumpad.machine.maker.R.id.panel_b);
        } else {
            sceneFlipper = findViewById(com.drumpad.machine.maker.R.id.scenes_container);

            // Load both scenes into container
            getLayoutInflater().inflate(com.drumpad.machine.maker.R.layout.gp_scene_panel_a, sceneFlipper);
            // Inflating with a parent attaches the new layout as that parent's last child, so
            // child 0 is scene A and child 1 is scene B. switchSceneAnimated relies on this order.
            panelA = sceneFlipper.getChildAt(0);

            getLayoutInflater().inflate(com.drumpad.machine.maker.R.layout.gp_scene_panel_b, sceneFlipper);
            panelB = sceneFlipper.getChildAt(1);
        }

        mTutorial.setVisibility(View.GONE);

        // Needs panelA and panelB set, because it searches their trees for FX switches and group
        // panels.
        setupFxControls();
        // Runs after the panels exist, because openPreset labels the sound buttons found in them.
        handleIntent(getIntent());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A view keeps one insets listener, so on API 21 and up this replaces applyTopInset.
            // On those versions a top cutout switches to cutout-aware fullscreen instead of adding
            // a margin.
            ViewCompat.setOnApplyWindowInsetsListener(root, this::handleInsets);
            ViewCompat.requestApplyInsets(root);
        }

        // Every premium-state emission refreshes the banner and the tab lock icons on the main
        // thread.
        subscriptions.add(DrumPadMachineApplication.getInstance().getSubscriptionManager().observePremiumState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshUi));

        // Listen to FX touch panel
        subscriptions.add(mFxTouchPanel.getFxValuesAsObservable().subscribe(this::onFxValuesChanged));

        // Deferred until the first layout pass so that dialogs and ads have a laid-out window to
        // attach to.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this block run once per activity instance.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                AppCompatActivity activity = PadsActivity.this;
                SharedPreferences prefs = DrumPadMachineApplication.getPrefs();
                // A missing subscriptions key marks a first run. The key is written only by the
                // success and timeout paths below, so an error leaves it unset and the sync runs
                // again on a later launch.
                if (!prefs.contains(CommonUtils.subscriptionsKey)) {
                    DrumPadMachineApplication.getInstance().getAppPreferences().setTrialActive(true);
                    showSyncDialog(activity);
                    // The stream passes the first nonzero status, or completes after five seconds
                    // with none. Since take(1) also completes the stream, the completion handler
                    // runs in both cases. After a status arrives, onNext has already written the
                    // key, so completion only shows the startup ad. On a timeout, completion hides
                    // the dialog, shows the promo, writes the key and then shows the ad.
                    syncSubscriptions.add(DrumPadMachineApplication.getInstance().getSubscriptionManager().observePremiumState()
                            .filter(status -> status != 0)
                            .take(1L)
                            .take(5L, TimeUnit.SECONDS)
                            .subscribe(status -> {
                                hideSyncDialog();
                                // Only status 2 opens the promo. Any other nonzero status just
                                // ends the sync.
                                if (status == 2) {
                                    showFirstLaunchPromo();
                                }
                                prefs.edit().putBoolean(CommonUtils.subscriptionsKey, true).apply();
                            },
                            throwable -> {
                                hideSyncDialog();
                                ActivityShareHelper.showStartupAd(activity);
                            },
                            () -> {
                                if (!prefs.contains(CommonUtils.subscriptionsKey)) {
                                    hideSyncDialog();
                                    showFirstLaunchPromo();
                                    prefs.edit().putBoolean(CommonUtils.subscriptionsKey, true).apply();
                                }
                                ActivityShareHelper.showStartupAd(activity);
                            }));
                } else {
                    try {
                        // Returning users get the startup ad, or an interstitial when no startup
                        // ad is shown. Failures are logged to Crashlytics and do not crash the
                        // screen.
                        if (!ActivityShareHelper.showStartupAd(PadsActivity.this)){
                            ActivityShareHelper.showInterstitial("interstitial_pads");
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Pushes the view below a display cutout. For example, a cutout with a 90px safe top inset
     * gives a topMargin of 90. The cast assumes root's layout params are MarginLayoutParams. The
     * cutout is consumed so that children do not apply it again.
     */
    private static WindowInsetsCompat applyTopInset(View v, WindowInsetsCompat insets) {
        DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout != null && cutout.getSafeInsetTop() > 0) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = cutout.getSafeInsetTop();
        }
        return insets.consumeDisplayCutout();
    }

    /**
     * Only records that a top cutout exists and reapplies fullscreen. applyFullscreen then keeps
     * the status bar area instead of hiding it.
     */
    private WindowInsetsCompat handleInsets(View v, WindowInsetsCompat insets) {
        DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout != null && cutout.getSafeInsetTop() > 0) {
            hasTopInset = true;
            applyFullscreen();
        }
        return insets.consumeDisplayCutout();
    }

    /**
     * The emitted premium status is ignored. hasPremium reads the stored flag instead.
     */
    private void refreshUi(Integer integer) throws Exception {
        updateBottomPanel();
        updateEffectTabs();
    }

    /**
     * Applies the touch position to the effect of the selected tab. Positions are dropped until
     * initPlayer has created fxController.
     */
    private void onFxValuesChanged(PointF pointF) throws Exception {
        Logger2.verbose(TAG, String.format("FX values: x=%s, y=%s", pointF.x, pointF.y));
        if (fxController != null) {
            fxController.setEffectPosition(getCurrentTab(), pointF.x, pointF.y);
        }
    }

    /**
     * Collects every FX switch and group panel from both scenes into maps keyed by group. Both the
     * switches and showTab depend on these maps.
     */
    private void setupFxControls() {
        // Tie FX controls and FX tab
        List<GroupFxControl> allFx = findViewsOfType(panelA, GroupFxControl.class);
        allFx.addAll(findViewsOfType(panelB, GroupFxControl.class));
        fxControls.clear();
        for (GroupFxControl fxControl : allFx) {
            fxControls.append(fxControl.getGroup(), fxControl);
            // fxCheckListener is a field initializer, so it already exists when onCreate reaches
            // this loop.
            fxControl.setOnCheckedChangedListener(fxCheckListener);
        }
        // Group panel
        List<GroupPanel> allPanels = findViewsOfType(panelA, GroupPanel.class);
        allPanels.addAll(findViewsOfType(panelB, GroupPanel.class));
        groupPanels.clear();
        for (GroupPanel panel : allPanels) {
            groupPanels.append(panel.getGroup(), panel);
        }
        // Setup FX panels and FX Tab
        Drawable drawable = AppCompatResources.getDrawable(this,
                R.drawable.hold_icon);
        mHold.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Tapping hold latches the effect on or off. updateHold keeps the effect active while a
        // finger is down on the touch panel or the latch is checked.
        mHold.setOnClickListener(this::toggleHold);
        mFxTouchPanel.setOnActionListener(this::updateHold);
        mEffectsTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Process "locking" premium effects
                if (tab.getPosition() > 0 && !hasPremium()) {
                    // Return to the first tab
                    mEffectsTab.getTabAt(0).select();
                    mEffectsTab.setScrollPosition(0, 0f, true);

                    SubscriptionIntroActivity.launch(PadsActivity.this,
                            "effects", getString(com.drumpad.machine.maker.R.string.premium_access), true, -1);
                }
                showTab(mEffectsTab.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Sets titles and lock icons once during setup. refreshUi repeats this when the premium
        // state changes.
        updateEffectTabs();
    }

    private void toggleHold(View v) {
        mHold.toggle();
        // Uses the hold state right after toggling, so the effect of the current tab follows the
        // new check state.
        fxController.setEffectActive(getCurrentTab(), mHold.isChecked());
    }

    private void updateHold(boolean isDown) {
        // Example: with hold unchecked, a finger down activates the effect and lifting it
        // deactivates it. With hold checked, the effect stays active either way.
        fxController.setEffectActive(getCurrentTab(),isDown || mHold.isChecked());
    }

    private boolean hasPremium() {
        return DrumPadMachineApplication.getInstance().getAppPreferences().isPremium();
    }

    /**
     * Exactly four tabs are configured, matching FX_TITLES. getTabAt returns null for any tab the
     * layout lacks, and setupTab then skips it.
     */
    private void updateEffectTabs() {
        // Select premium/purchase icon
        setupTab(mEffectsTab.getTabAt(0), 0);
        setupTab(mEffectsTab.getTabAt(1), 1);
        setupTab(mEffectsTab.getTabAt(2), 2);
        setupTab(mEffectsTab.getTabAt(3), 3);
    }

    /**
     * Tab titles in the engine's effect order: filter, flanger, reverb, delay.
     */
    private static final int[] FX_TITLES = {com.drumpad.machine.maker.R.string.fx_filter,
            com.drumpad.machine.maker.R.string.fx_flanger, com.drumpad.machine.maker.R.string.fx_reverb,
            com.drumpad.machine.maker.R.string.fx_delay};

    /**
     * The custom view is inflated only on the first call and updated on later calls. The lock icon
     * is hidden on tab 0 and everywhere once premium is active. tabIndex must stay within 0..3 to
     * index FX_TITLES.
     */
    private void setupTab(TabLayout.Tab tab, int tabIndex) {
        if (tab == null) {
            return;
        }
        if (tab.getCustomView() == null) {
            tab.setCustomView(com.drumpad.machine.maker.R.layout.section_fx_tab);
        }
        TextView title = tab.getCustomView().findViewById(com.drumpad.machine.maker.R.id.fx_tab_title);
        ImageView icon = tab.getCustomView().findViewById(com.drumpad.machine.maker.R.id.fx_tab_icon);
        title.setText(FX_TITLES[tabIndex]);
        icon.setVisibility(tabIndex == 0 || hasPremium() ? View.GONE : View.VISIBLE);
    }

    int getCurrentTab() {
        int selected = mEffectsTab.getSelectedTabPosition();
        // TabLayout reports -1 when nothing is selected. Mapping that to 0 keeps effect indexes
        // valid.
        return selected < 0 ? 0 : selected;
    }

    /**
     * Pulls the stored state of one effect back into the UI: the hold latch, the touch pointer,
     * and the switches of the groups routed to it.
     */
    void showTab(int tabPosition) {
        mHold.setChecked(fxController.isEffectActive(tabPosition));

        // Show touchpad params of tab
        PointF pos = fxController.getEffectPosition(tabPosition);
        mFxTouchPanel.setPosition(pos.x, pos.y);

        // Show controls switches
        Set<Integer> activeGroups = fxController.getEffectPads(tabPosition);
        // Group panels are only re-checked while the FX section is visible. toggleFxPanel unchecks
        // them all, so they stay unchecked while it is hidden.
        if (mFxSection.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < groupPanels.size(); i++) {
                GroupPanel panel = groupPanels.valueAt(i);
                panel.setChecked(activeGroups.contains(panel.getGroup()));
            }
        }
        for (int i = 0; i < fxControls.size(); i++) {
            GroupFxControl fxControl = fxControls.valueAt(i);
            fxControl.setChecked(activeGroups.contains(fxControl.getGroup()));
        }

        // The pointer takes a group's colour only when exactly one group is routed. For example,
        // {3} gives the colour of group 3, while {} or {1, 4} gives white.
        mFxTouchPanel.setPointerTint(activeGroups.size() == 1 ?
                GroupColors.colorForGroup(activeGroups.iterator().next()) : Color.WHITE);
    }

    /** Process turn on/off group fx for tab**/
    private void onFxControlChecked(GroupFxControl fxControl, boolean checked) {
        int group = fxControl.getGroup();
        // Mirrors the switch onto the group panel with the same group number, if one exists.
        GroupPanel groupPanel = groupPanels.get(group);
        if (groupPanel != null) {
            groupPanel.setChecked(checked);
        }
        // The effect routing only changes once the engine exists. Before that, only the panel
        // highlight changes.
        if (fxController != null) {
            if (checked) {
                fxController.addEffectPad(getCurrentTab(), group);
            } else {
                fxController.removeEffectPad(getCurrentTab(), group);
            }

            Set<Integer> activeGroups = fxController.getEffectPads(getCurrentTab());
            if (mFxTouchPanel != null) {
                mFxTouchPanel.setPointerTint(activeGroups.size() == 1 ?
                        GroupColors.colorForGroup(activeGroups.iterator().next()) : Color.WHITE);
            }
        }
    }

    /**
     * Bound to onFxControlChecked for every switch that setupFxControls finds.
     */
    GroupFxControl.OnCheckedChangedListener fxCheckListener =
            PadsActivity.this::onFxControlChecked;

    @OnClick
    public void switchScene(View v) {
        // Button clicks always animate. restoreSceneState calls the non-animated variant.
        switchSceneAnimated(v, true);
    }

    /**
     * Flips between the two scenes rather than setting one. The view argument is not read, so
     * restoreSceneState passes null. Tablets show both scenes and return at once.
     */
    protected void switchSceneAnimated(View v, boolean animated) {
        if (isTabletLayout()) {
            return;
        }
        ImageView sceneIcon = findViewById(com.drumpad.machine.maker.R.id.btn_change_scene_icon);
        if (sceneIndex == 0) {
            sceneIndex = 1;
            // Going to scene B slides in from the right. Going back to A slides the other way.
            // Passing null animations makes the switch instant.
            if (animated) {
                sceneFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right));
                sceneFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left));
            } else {
                sceneFlipper.setInAnimation(null);
                sceneFlipper.setOutAnimation(null);
            }
            sceneFlipper.setDisplayedChild(1);
            if (sceneIcon != null) {
                sceneIcon.setImageResource(R.drawable.scene_b_icon);
            }
        } else {
            sceneIndex = 0;
            if (animated) {
                sceneFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left));
                sceneFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right));
            } else {
                sceneFlipper.setInAnimation(null);
                sceneFlipper.setOutAnimation(null);
            }
            sceneFlipper.setDisplayedChild(0);
            if (sceneIcon != null) {
                sceneIcon.setImageResource(R.drawable.scene_a_icon);
            }
        }
    }

    @OnClick
    public void switchFxPanel() {
        toggleFxPanel(true);
    }

    public void toggleFxPanel(boolean animated) {
        // The FX button stays disabled until the transition ends, or until the end of this method
        // when not animated. This blocks a second toggle from starting mid-change.
        mFXModeButton.setEnabled(false);
        // Captured before any visibility change so that the transition listener sees the direction
        // of this toggle.
        boolean makeVisible = mFxSection.getVisibility() == View.GONE;
        if (animated) {
            final Transition transition = TransitionInflater.from(this)
                    .inflateTransition(com.drumpad.machine.maker.R.transition.transition_pads);
            transition.setDuration(500L);
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    if (makeVisible) {
                        showTab(getCurrentTab());
                    }
                    mFXModeButton.setEnabled(true);
                }
            });
            // Must run before the view changes below, because only changes made after
            // beginDelayedTransition are animated.
            TransitionManager.beginDelayedTransition(root, transition);
        }
        // Both values are read before the section's visibility flips. Opening gives panels 1dp
        // padding and 2dp margins, and closing sets both back to 0.
        int padding = mFxSection.getVisibility() == View.GONE ?
                CommonUtils.dpToPx(1, this) : 0;
        int margins = mFxSection.getVisibility() == View.GONE ?
                CommonUtils.dpToPx(2, this) : 0;

        for (int i=0; i<groupPanels.size(); i++) {
            GroupPanel panel = groupPanels.valueAt(i);
            // All group panels are unchecked. When the section opens, showTab re-checks those
            // routed to the current tab once the change completes.
            panel.setChecked(false);
            ((LinearLayout.LayoutParams) panel.getLayoutParams()).setMargins(margins, margins, margins, margins);
            panel.setPadding(padding, padding, padding, padding);
        }
        mFxSection.setVisibility(makeVisible ? View.VISIBLE : View.GONE);
        mFXModeButton.setSelected(mFxSection.getVisibility() == View.VISIBLE);
        for (int i = 0; i< fxControls.size(); i++) {
            // FX switches show and hide together with the FX section.
            fxControls.valueAt(i).setVisibility(mFxSection.getVisibility());
        }
        if (!animated) {
            if (makeVisible) {
                showTab(getCurrentTab());
            }
            mFXModeButton.setEnabled(true);
        }
    }

    @OnClick
    public void toggleRecord() {
        // Stopping only ends the recording. The engine reports the file through onRecordSaved,
        // which resets the button and asks for a name.
        if (player.isRecording()) {
            player.stopRecording();
        } else {
            File recordsFolder = new File(AppUtils.getStoragePath(
                    getResources().getString(com.drumpad.machine.maker.R.string.records_folder)));
            // Without the write permission, recording does not start. Request code 1076 ties the
            // rationale popup, onActivityResult and onRequestPermissionsResult together, and a
            // grant calls toggleRecord again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppUtils.showPopup(this, com.drumpad.machine.maker.R.string.attention,
                            com.drumpad.machine.maker.R.string.permission_request_save_records,
                            -1, com.drumpad.machine.maker.R.string.allow, com.drumpad.machine.maker.R.string.deny,
                            true, 1076);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1076);
                }
                return;
            }
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getResources().getString(com.drumpad.machine.maker.R.string.ext_storage_not_available),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // First check if records folder exists, create if it isn't
            if (!recordsFolder.exists()) {
                recordsFolder.mkdirs();
            }
            // Second - if it has >50Mb free space
            if (recordsFolder.getFreeSpace() < 1024*1024*50) {
                AppUtils.showPopup(this, com.drumpad.machine.maker.R.string.warning,
                        com.drumpad.machine.maker.R.string.not_enough_space_to_record,
                        -1, com.drumpad.machine.maker.R.string.ok, -1, false, -1);
                return;
            }
            // Try to start record
            if (player.startRecording(recordsFolder.getAbsolutePath())) {
                mRecordButtonIcon.setImageResource(R.drawable.record_active_icon);
                mRecordButtonText.setText(com.drumpad.machine.maker.R.string.recording);
            }
        }
    }

    @OnClick
    public void stop() {
        // The engine resets its pads first. Each button is then told its pad stopped, so the
        // button state matches the silent engine.
        if (player != null) {
            player.resetPads();
        }
        List<SoundBtn> soundButtons = getSoundButtons();
        for (SoundBtn btn : soundButtons) {
            // After the engine reset, each button is told its pad stopped so it can redraw. The
            // stop button is then hidden.
            btn.onPadStopped(btn.getGroup(), btn.getSample());
        }
        mStop.setVisibility(View.INVISIBLE);
        ActivityShareHelper.showInterstitial("interstitial_pads_stopped");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 1076 is answered with the runtime permission request.
        if (requestCode == 1076 && resultCode == RESULT_OK) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1076);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. A grant retries
        // toggleRecord, which now passes the permission check.
        if (requestCode == 1076 && grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleRecord();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Normally a no-op because handleIntent already created the engine. It also covers the
        // case where onCreate opened no preset, so that unmute has an engine.
        initPlayer();
        player.unmute();

        SharedPreferences prefs = DrumPadMachineApplication.getPrefs();
        // The screen stays on unless the prefs_auto_lock preference is true.
        root.setKeepScreenOn(!prefs.getBoolean("prefs_auto_lock", false));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so the banner reflects premium changes made in other screens.
        updateBottomPanel();
    }

    private void showFirstLaunchPromo() {
        // When the activity is not resumed, the promo is skipped. Its callers still write the
        // subscriptions key, so the promo is not offered again.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SubscriptionIntroActivity.launch(this, "first_launch");
        }
    }

    private void showSyncDialog(Activity activity) {
        // Dismisses any dialog already showing, so that only one wait dialog is ever tracked.
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        syncDialog = AppUtils.showWaitDialog(activity, com.drumpad.machine.maker.R.string.syncing, false, null);
    }

    private void hideSyncDialog() {
        // The field is cleared before dismissing. A later call, for example from onPause and then
        // from the sync result, finds null and does nothing.
        AlertDialog dlg = syncDialog;
        syncDialog = null;
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mutes the engine but keeps it loaded. onResume unmutes it.
        player.mute();
        // The sync subscription keeps running. Its handlers call hideSyncDialog again, which is
        // then a no-op.
        hideSyncDialog();
    }

    private void updateBottomPanel() {
        if (hasPremium()) {
            ActivityShareHelper.hideBanner((FrameLayout)findViewById(com.drumpad.machine.maker.R.id.bottomPanel));
        } else {
            ActivityShareHelper.showBanner((FrameLayout)findViewById(com.drumpad.machine.maker.R.id.bottomPanel));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new preset id opens in the existing engine. Intents without the extra change nothing.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so download results arrive only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                presetLoadReceiver, new IntentFilter("load-preset"));
        final SharedPreferences prefs = DrumPadMachineApplication.getPrefs();

        if (currentPreset != null) {
            SessionSettings settings = DrumPadMachineApplication.getInstance().getAppPreferences();
            String placement = settings.getPlacement("pre_selected");
            // The old status is read before it is overwritten, so events report what the preset
            // was before this start. A first open reports "new" and a later one "continued".
            String presetStatus = getPresetStatus(currentPreset.getId());
            setPresetStatus(currentPreset.getId(), "continued");

            // When a different preset was last opened, that previous preset is marked "reopened".
            // Example: open 5, then 8. Preset 5 becomes "reopened", and 8 is stored as the last
            // one.
            int previousPresetId = prefs.getInt("prefs_last_opened_preset_for_stats", -1);
            prefs.edit().putInt("prefs_last_opened_preset_for_stats", currentPreset.getId()).apply();
            if (previousPresetId >= 0 && previousPresetId != currentPreset.getId()) {
                setPresetStatus(previousPresetId, "reopened");
            }

            // The pre_selected placement is logged once and then cleared, so restarts do not
            // repeat preset_selected.
            if (!TextUtils.isEmpty(placement)) {
                settings.setPlacement("pre_selected", "");
                Analytics.logEvent("preset_selected",
                        Analytics.AnalyticsParams.of("preset_id",
                                "" + currentPreset.getId()),
                        Analytics.AnalyticsParams.of("type",
                                presets().isPresetEnabled(currentPreset.getId()) ?
                                        "free" : "premium"),
                        Analytics.AnalyticsParams.of("status", presetStatus),
                        Analytics.AnalyticsParams.of("placement", placement));
            }
            // preset_opened is only logged after the first-run sync has written the subscriptions
            // key. The placement defaults to "library" and is cleared after use.
            if (DrumPadMachineApplication.getPrefs().contains(CommonUtils.subscriptionsKey)) {
                String padsPlacement = DrumPadMachineApplication.getInstance().getAppPreferences().getPlacement("pads");
                Analytics.logEvent("preset_opened",
                        Analytics.AnalyticsParams.of("preset_id", "" + currentPreset.getId()),
                        Analytics.AnalyticsParams.of("type", presets().isPresetEnabled(currentPreset.getId()) ? "free" : "premium"),
                        Analytics.AnalyticsParams.of("status", presetStatus),
                        Analytics.AnalyticsParams.of("placement", TextUtils.isEmpty(padsPlacement) ? "library" : padsPlacement));

                presetOpened = true;
                DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "");
            }
        }
    }

    /**
     * Example: preset 12 is stored under "ps_12" in the "pre_stats" preferences.
     */
    private static String statKey(int presetId) {
        return "ps_" + presetId;
    }

    /**
     * Reads the same "pre_stats" file that setPresetStatus writes, through the application
     * context, so other classes can call it. A preset never seen before reports "new".
     */
    public static String getPresetStatus(int presetId) {
        String key = statKey(presetId);
        return DrumPadMachineApplication.getInstance().getSharedPreferences("pre_stats", MODE_PRIVATE)
                .getString(key, "new");
    }

    private void setPresetStatus(int presetId, String status) {
        String key = statKey(presetId);
        getSharedPreferences("pre_stats", MODE_PRIVATE).edit().putString(key, status).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Effects and scene state are saved only when both an engine and a preset exist.
        // onSamplesLoaded reads them back for the same preset id.
        if (fxController != null && currentPreset != null) {
            fxController.saveEffects(currentPreset.getId());
            saveSceneState();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(presetLoadReceiver);

        if (currentPreset != null && presetOpened) {
            presetOpened = false;
            // time_1s counts whole seconds since onCreate. For example, 95,400 ms elapsed gives
            // "95".
            Analytics.logEvent("preset_closed",
                    Analytics.AnalyticsParams.of("preset_id", "" + currentPreset.getId()),
                    Analytics.AnalyticsParams.of("type", presets().isPresetEnabled(currentPreset.getId()) ? "free" : "premium"),
                    Analytics.AnalyticsParams.of("time_1s", "" + (SystemClock.elapsedRealtime() - startTime) / 1000),
                    Analytics.AnalyticsParams.of("sequencer_button", sequencerUsed ? "1" : "0"),
                    Analytics.AnalyticsParams.of("record_button", recordUsed ? "1" : "0"),
                    Analytics.AnalyticsParams.of("scene_button", sceneUsed ? "1" : "0"),
                    Analytics.AnalyticsParams.of("tutorial_button", tutorialUsed ? "1" : "0"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the sync handlers from touching dialogs or prefs after destruction.
        syncSubscriptions.dispose();
        subscriptions.dispose();
        if (player != null) {
            // Releases the engine only here, so pause and stop keep the loaded samples.
            player.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logs screen_opened on every focus gain while no trial is active, and reapplies the
        // fullscreen flags each time.
        if (hasFocus) {
            SessionSettings settings = DrumPadMachineApplication.getInstance().getAppPreferences();
            if (!settings.isTrialActive()) {
                Analytics.logEvent("screen_opened",
                        Analytics.AnalyticsParams.of("placement", "pads"));
            }
            applyFullscreen();
        }
    }

    public void showPresetError(final int presetId) {
        // A dialog that is already showing and not being removed is kept. The method then returns
        // without stacking a second one.
        if (errorDialog != null && errorDialog.getDialog() != null && errorDialog.getDialog().isShowing() && !errorDialog.isRemoving()) {
            return;
        }
        errorDialog = AlertDialogFragment.newInstance(com.drumpad.machine.maker.R.string.error,
                com.drumpad.machine.maker.R.string.preset_corrupted_please_redownload);
        errorDialog.setListener(new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onConfirm() {
                PresetInfoDTO preset = presets().getPreset(presetId);
                if (preset != null) {
                    loadPreset(preset, true);
                } else {
                    finish();
                }
            }

            @Override
            public void onCancelled() {
                PresetInfoDTO preset = presets().getPreset(presets().getDefaultPresetId());
                if (preset != null) {
                    openPreset(preset);
                } else {
                    finish();
                }
            }
        });
        try {
            errorDialog.show(getSupportFragmentManager(), "alert_dialog");
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    /**
     * Creates the engine at most once per activity. setPlayer attaches the listener, and the
     * effects manager is bound to that same engine.
     */
    private void initPlayer() {
        if (player == null) {
            PdEngine engine = new PdEngine(this);
            setPlayer(engine);
            player = engine;
            fxController = new EffectsManager(player);
        }
    }

    private void setPlayer(AudioEngine engine) {
        // Any previous engine is released before it is replaced, so only one engine holds audio
        // resources.
        if (player != null) {
            player.release();
        }

        player = engine;
        player.addListener(this);
    }

    /**
     * Gives each sound button the engine and a title taken from the preset's pad names. Sample
     * numbers start at 1, so sample n reads pads entry n-1.
     */
    private void initSampleButtons(AudioEngine engine) {
        if (currentPreset != null && engine != null) {
            List<SoundBtn> soundButtons = getSoundButtons();

            for (SoundBtn btn : soundButtons) {
                Logger2.debug(TAG, String.format(Locale.US, "Initialize sample %d", btn.getSample()));
                btn.setPlayer(engine);
                try {
                    String title = currentPreset.getPads().get(btn.getSample() - 1);
                    if (!TextUtils.isEmpty(title)) {
                        // Example: "x" becomes "X" and "kICK" becomes "Kick". Empty or null titles
                        // are passed through unchanged.
                        if (title.length() == 1) {
                            title = title.toUpperCase();
                        } else {
                            title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                        }
                    }
                    btn.setTitle(title);
                } catch (Exception e) {
                    Logger2.logException(TAG, String.format(Locale.US, "Can't extract title for sample %d due reason: %s",
                            btn.getSample(), e.getMessage()), e);
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /** Find list out of all views/children of {@code rootView}
     * which are instances of specified {@code viewType}**/
    private <T extends View> List<T> findViewsOfType(View rootView, Class<T> viewType) {
        // Depth-first and in child order. The search does not descend into a view that already
        // matches the requested type.
        List<T> allControls = new ArrayList<>();
        if (viewType.isInstance(rootView)) {
            // This view is of the requested type
            allControls.add((T)rootView);
        } else if (rootView instanceof ViewGroup) {
            // Iterate children
            ViewGroup vg = (ViewGroup)rootView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                allControls.addAll(findViewsOfType(vg.getChildAt(i), viewType));
            }
        }
        return allControls;
    }

    @Override
    public void onShotLength(int group, int sample, long duration) {
        // Any sound that starts reveals the stop button. onPadStopped and updateStopButton hide it
        // again.
        mStop.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPadStopped(int group, int sample) {
        // Update stop button after a short delay
        mStop.postDelayed(PadsActivity.this::updateStopButton, 200);
    }

    /**
     * Called 200 ms after a pad stops, so the count reflects button state at that point rather
     * than at the event.
     */
    private void updateStopButton() {
        // Check all active sound buttons
        int activeButtons = countActiveButtons();
        // Show stop button only while some pads are active
        mStop.setVisibility(activeButtons > 0 ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void onLoopTick(int group, int step) {

    }

    @Override
    public void onRecordSaved(String filePath) {
        // Resets the record button before asking for a name, so a cancelled dialog still leaves it
        // idle.
        mRecordButtonIcon.setImageResource(R.drawable.record_idle_icon);
        mRecordButtonText.setText(com.drumpad.machine.maker.R.string.record);
        showSaveRecordDialog(filePath);
    }

    @Override
    public void onSamplesLoaded() {
        // Update effects according to current preset choice
        fxController.loadEffects(currentPreset.getId());
        // Restore scene settings
        restoreSceneState();
    }

    /**
     * Counts buttons with a selected loop or a one-shot still running. A result of zero hides the
     * stop button.
     */
    private int countActiveButtons() {
        int activeButtons = 0;
        // Check all active sound buttons
        for (SoundBtn btn : getSoundButtons()) {
            if (btn.isSelectedLoop() || btn.isRunningOneShot()) {
                activeButtons++;
            }
        }
        return activeButtons;
    }

    private void showSaveRecordDialog(String fileName) {
        // Returns silently when the path is empty, when the records folder cannot be created, or
        // when the recorded file is missing.
        if (android.text.TextUtils.isEmpty(fileName)) {
            return;
        }
        File recordsFolder = new File(AppUtils.getStoragePath(
                getResources().getString(com.drumpad.machine.maker.R.string.records_folder)));
        if (!recordsFolder.exists()) {
            if (!recordsFolder.mkdirs()){
                return;
            }
        }
        final File recordFile = new File(fileName);
        if (!recordFile.exists()) {
            return;
        }

        AlertDialog.Builder alert = CommonUtils.createAlertDialogBuilder(this);
        alert.setMessage(com.drumpad.machine.maker.R.string.enter_record_name);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final EditText text = (EditText) inflater.inflate(com.drumpad.machine.maker.R.layout.dialog_edit, null);
        // FileNameFilter limits what can be typed, because the text becomes part of a file name.
        InputFilter limitsFilter = new FileNameFilter();
        text.setFilters(new InputFilter[]{limitsFilter});
        // The default is the preset title, a space, and the date and time as dd-MM-yyyy hh-mm. hh
        // is a 12-hour hour with no AM or PM marker.
        String defaultName = defaultRecordName();
        if (!TextUtils.isEmpty(defaultName)) {
            text.setText(defaultName);
            try {
                // Puts the cursor at the end of the default name.
                text.setSelection(defaultName.length());
            } catch (Exception e) {
                // Ignore
            }
        }
        alert.setView(text);

        alert.setPositiveButton(com.drumpad.machine.maker.R.string.save, (dialogInterface, i) -> {
            String name = text.getText().toString();
            // The recording is renamed to <name>.wav inside the records folder.
            final File newName = new File(recordsFolder, name + ".wav");
            // An existing file prompts for overwrite. Yes deletes it and renames. No, or
            // cancelling the prompt, reopens this dialog with the same recording.
            if (newName.exists()) {
                AlertDialog.Builder overwrite = new AlertDialog.Builder(PadsActivity.this);
                overwrite.setTitle(com.drumpad.machine.maker.R.string.overwrite)
                        .setMessage(com.drumpad.machine.maker.R.string.file_already_exists)
                        .setPositiveButton(com.drumpad.machine.maker.R.string.yes, (dialog, which) -> {
                            newName.delete();
                            recordFile.renameTo(newName);
                            ActivityShareHelper.queueInterstitial("interstitial_record_saved");
                            if (closeAfterSave) {
                                onBackPressed();
                            }
                        })
                        .setNegativeButton(com.drumpad.machine.maker.R.string.no, (dialog, which) -> showSaveRecordDialog(fileName))
                        .setOnCancelListener(dialog -> showSaveRecordDialog(fileName));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    alert.setOnDismissListener(dialog -> showSaveRecordDialog(fileName));
                }
                overwrite.show();
            } else {
                // After a successful rename, the interstitial is queued rather than shown. When
                // Back started the stop, the screen is left now.
                recordFile.renameTo(newName);
                ActivityShareHelper.queueInterstitial("interstitial_record_saved");
                if (closeAfterSave) {
                    onBackPressed();
                }
            }
        });
        // The cancel button goes through dialog.cancel(), so it runs the same cancel listener as
        // tapping outside.
        alert.setNegativeButton(com.drumpad.machine.maker.R.string.cancel, (dialog, i) -> dialog.cancel());
        final AlertDialog dialog = alert.create();
        dialog.setOnCancelListener(dialogInterface -> {
            // Cancelling discards the recorded file and clears closeAfterSave, so a stop triggered
            // by Back does not leave the screen.
            recordFile.delete();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            closeAfterSave = false;
        });
        try {
            // Asks for the keyboard when the dialog opens. Failures to show the dialog are logged,
            // and the record file stays on disk.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't show Save Record Dlg due reason: %s",
                    e.getMessage()), e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Set by onBackPressed when Back stops a recording. The save dialog reads it and the cancel
     * path clears it.
     */
    private boolean closeAfterSave = false;

    /**
     * Returns an empty string without a preset, and the dialog then opens with an empty field.
     */
    private String defaultRecordName() {
        if (currentPreset != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh-mm", Locale.US);
            return currentPreset.getTitle() + ' ' + sdf.format(new Date());
        } else {
            return "";
        }
    }

    /**** Scene feature ****/

    private void saveSceneState() {
        // Captures the FX visibility, the sample numbers of the selected loops and whether scene B
        // is showing. These are stored as JSON under the preset id in the "scene_state"
        // preferences.
        SceneState sceneState = new SceneState();
        sceneState.fxVisible = mFxSection.getVisibility() == View.VISIBLE;
        sceneState.soundSamples = new HashSet<>(10);
        for (SoundBtn btn : getSoundButtons()) {
            if (btn.isSelectedLoop()) {
                sceneState.soundSamples.add(btn.getSample());
            }
        }
        sceneState.sceneB = sceneIndex == 1;
        try {
            Gson gson = new GsonBuilder().create();

            final SharedPreferences sceneStates = getSharedPreferences("scene_state", MODE_PRIVATE);
            // currentPreset must be non-null here. onStop only calls this method after checking
            // that.
            sceneStates.edit().putString("" + currentPreset.getId(), gson.toJson(sceneState)).apply();

        } catch (Exception e) {
            Logger2.error(TAG, String.format("Can't save scene settings for preset due reason: %s",
                    e.getMessage()));
        }
    }

    private void restoreSceneState() {
        // Any exception while reading or applying the state is logged, and the remaining steps are
        // skipped.
        try {
            final SharedPreferences sceneStates = getSharedPreferences("scene_state", MODE_PRIVATE);
            String data = sceneStates.getString("" + currentPreset.getId(), "");
            Gson gson = new GsonBuilder().create();
            SceneState sceneState = gson.fromJson(data, SceneState.class);
            // switchSceneAnimated toggles rather than sets the scene. Here it flips from the
            // current scene without animation.
            if (sceneState.sceneB) {
                // Switch scenes
                switchSceneAnimated(null,false);
            }
            int visibility = sceneState.fxVisible ? View.VISIBLE : View.GONE;
            // On tablets the FX UI is only refreshed from the effect state. Phones toggle the FX
            // panel only when its visibility differs from the saved one.
            if (isTabletLayout()) {
                showTab(getCurrentTab());
            } else {
                if (mFxSection.getVisibility() != visibility) {
                    toggleFxPanel(false);
                }
            }
            for (SoundBtn btn : getSoundButtons()) {
                // Only buttons that are loops and whose sample was saved are restarted. Each play
                // is posted 200 ms later rather than run at once.
                if (btn.isLoop() && sceneState.soundSamples.contains(btn.getSample())) {
                    btn.postDelayed(btn::play, 200);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, String.format("Can't save scene settings for preset due reason: %s",
                    e.getMessage()));
        }
    }

    /** Scene state **/
    private class SceneState {
        boolean fxVisible;
        /**
         * Holds sample numbers, not button positions. Restore matches them against
         * SoundBtn.getSample.
         */
        Set<Integer> soundSamples;
        /**
         * True when scene B was displayed. Tablets save false, because sceneIndex stays 0 there.
         */
        boolean sceneB = false;
    }

    /** @return whether both scene panels are shown side by side **/
    boolean isTabletLayout() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    /** Return sound buttons of both scene panels **/
    private List<SoundBtn> getSoundButtons() {
        // Builds a new list on every call by walking both panel trees, scene A's buttons first.
        List<SoundBtn> soundButtons = new ArrayList<>();
        if (panelA != null) {
            soundButtons.addAll(findViewsOfType(panelA, SoundBtn.class));
        }
        if (panelB != null) {
            soundButtons.addAll(findViewsOfType(panelB, SoundBtn.class));
        }
        return soundButtons;
    }

    /**
     * Acts only on broadcasts for pendingPresetId whose preset exists. Success opens that preset.
     * Failure falls back to the default preset, or closes the screen when there is none.
     */
    private BroadcastReceiver presetLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int presetId = intent.getIntExtra("com.melvatia.drumpadmachine.extra_preset_id", -2);
            Logger2.debug("L" + TAG, String.format("Try to open preset with id=%s", presetId));
            PresetInfoDTO preset = presets().getPreset(presetId);
            if (preset == null) {
                return;
            }
            boolean success = intent.getBooleanExtra("resultSuccess", false);
            // Broadcasts for presets this screen did not ask to load are ignored.
            if (pendingPresetId != presetId) {
                return;
            }
            if (success) {
                /* Preset downloaded  successfully, propose to open it */
                Logger2.debug(TAG, String.format("Preset with id=%s downloaded successfully, propose to open it", preset.getId()));
                openPreset(preset);
            } else {
                preset = presets().getPreset(presets().getDefaultPresetId());
                if (preset != null) {
                    openPreset(preset);
                } else {
                    finish();
                }
            }
        }
    };

    /**
     * Set by handleInsets when a top cutout is reported. Nothing here clears it again.
     */
    private boolean hasTopInset;

    private void applyFullscreen() {
        final View contentView = getWindow().getDecorView();
        // With a top cutout, the status bar area stays and only navigation is hidden. These flags
        // replace the existing system UI flags.
        if (hasTopInset) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            return;
        }

        // Without a cutout, the flags are ORed onto the current ones, hiding the status and
        // navigation bars and laying content out under them. KitKat and newer add immersive mode.
        int systemUiFlags = contentView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        contentView.setSystemUiVisibility(systemUiFlags);
    }

}
