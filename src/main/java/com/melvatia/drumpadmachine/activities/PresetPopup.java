/*
 * Screen that show launches with the preset as an extra. onCreate fills the cover and title and
 * wires the three buttons. The rewarded path and onResume both end in openPreset, which launches
 * the pads or a download and then finishes the popup.
 */
package com.melvatia.drumpadmachine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;

import com.melvatia.drumpadmachine.ActivityShareHelper;
import com.melvatia.drumpadmachine.DownloadingPresetPopup;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.PadsActivity;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.melvatia.drumpadmachine.utils.Logger2;
import com.drumpad.machine.maker.R;

/**
 * Popup for a preset that is neither free nor active. It shows the cover and title and offers
 * two ways in: unlock the preset with a rewarded video, or subscribe through the paywall with this
 * preset as its target. Once the preset is active it is opened like a card tap opens it.
 */
public class PresetPopup extends FragmentActivity {
    private static final String TAG = "PresetPopup";

    private static final String EXTRA_PRESET = "PresetPopup.preset";

    private PresetInfoDTO preset;

    /**
     * A shared-element transition needs an Activity context and a view; anything else gets a plain
     * start. A failed start is logged and the popup is not shown.
     */
    public static void show(Context context, PresetInfoDTO preset, View transitionView) {
        Intent intent = new Intent(context, PresetPopup.class);
        // The preset goes in as a Serializable extra and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra(EXTRA_PRESET, preset);

        try {
            if (transitionView == null || !(context instanceof Activity)) {
                if (!(context instanceof Activity)) {
                    // A start from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or the
                    // platform refuses it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                // The shared element is paired by the transition name "presetImage", which the
                // receiving view must carry as well.
                context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, transitionView, "presetImage").toBundle());
            }
        } catch (Exception e) {
            Logger2.logException(TAG, String.format("Can't launch activity due reason: %s", e.getMessage()), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preset_popup);

        preset = (PresetInfoDTO) getIntent().getSerializableExtra(EXTRA_PRESET);
        // Without the extra, the screen closes before any button is wired, so the click handlers
        // never see a null preset.
        if (preset == null) {
            finish();
            return;
        }

        ImageView cover = findViewById(R.id.cover);
        TextView title = findViewById(R.id.title);

        title.setText(preset.getTitle());
        CommonUtils.loadCover(preset, cover, -1, -1, R.drawable.no_cover_large, null);

        findViewById(R.id.unlock_btn).setOnClickListener(this::onUnlockClick);
        findViewById(R.id.subscribe_btn).setOnClickListener(this::onSubscribeClick);
        findViewById(R.id.close_btn).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Coming back from the paywall (or any other screen) with the preset now active, for example
     * after a purchase, opens it straight away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs when the popup first appears, so a preset already active at that
        // point is routed at once and the popup never stays up.
        if (preset != null && getPresetManager().isPresetActive(preset.getId())) {
            openPreset();
        }
    }

    /**
     * The preset is unlocked only when the ads facade reports a watched rewarded video. When no
     * video can be shown the user is told so and nothing changes.
     */
    private void onUnlockClick(View view) {
        if (!ActivityShareHelper.showRewardedVideo(this, this::onRewarded)) {
            Toast.makeText(this, R.string.rewarded_video_not_available, Toast.LENGTH_LONG).show();
        }
    }

    private void onRewarded() {
        // A popup that is already finishing does not route the preset again.
        if (isFinishing()) return;

        // isPresetDownloaded adds the id to the unlocked presets and broadcasts the change.
        getPresetManager().isPresetDownloaded(preset.getId());
        openPreset();
    }

    private void onSubscribeClick(View view) {
        // The preset id goes to the paywall as its target. When the user returns, onResume opens
        // the preset if the purchase made it active.
        SubscriptionIntroActivity.launch(this, "preset_popup", getString(R.string.premium_access), true, preset.getId());
    }

    /**
     * Same routing as a tap on an active card: a downloaded preset opens the pads, any other one
     * starts the download, with its id recorded so the main screen opens it when it is done.
     */
    private void openPreset() {
        // hasValidDownload decides the route. Either way finish closes the popup, so it is not
        // left behind the pads or download screen.
        if (getPresetManager().hasValidDownload(preset.getId())) {
            PadsActivity.launch(this, preset, true);
        } else {
            DownloadingPresetPopup.showWithTransition(this, preset.getId(), true, null);
            // The pending id is stored only on the download route, where the pads cannot open yet.
            DrumPadMachineApplication.getInstance().getAppPreferences().setPendingPresetId(preset.getId());
        }
        finish();
    }

    private PresetRepository getPresetManager() {
        // Looked up through the application singleton on every call rather than held in a field.
        return DrumPadMachineApplication.getInstance().getPresetManager();
    }
}
