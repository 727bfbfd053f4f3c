/*
 * Binds one preset card and routes taps on it. bindItem fills the title, author and cover, picks
 * the background for the current preset, and sets the price and new badges from repository and
 * opened-state checks. A tap records the placement under three keys and marks the preset opened.
 * It then launches the pads, starts a download, or shows the preset popup, depending on whether
 * the preset is usable and has a valid download. Subclasses adjust the layout and override
 * getPlacement.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.drumpad.machine.maker.R;

import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.DownloadingPresetPopup;
import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.PadsActivity;
import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.presets.PresetRepository;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.ui.AsyncImageView;
import com.melvatia.drumpadmachine.utils.CommonUtils;

@Keep
class PresetCardItemHolder extends RecyclerView.ViewHolder {

    /**
     * The item view itself; its context is used for the opened-state checks and for launching
     * screens.
     */
    View root;

    TextView title;
    TextView author;
    AsyncImageView pic;
    View newIndicator;
    View priceIndicator;
    View picContainer;

    public PresetCardItemHolder(View view) {

        super(view);

        title = view.findViewById(R.id.title);

        author = view.findViewById(R.id.author);

        pic = view.findViewById(R.id.pic);

        newIndicator = view.findViewById(R.id.newIndicator);

        priceIndicator = view.findViewById(R.id.priceIndicator);

        picContainer = view.findViewById(R.id.picContainer);

        root = view;
    }

    public void bindItem(final PresetInfoDTO item) {

        final int presetId = item.getId();

        title.setText(item.getTitle());
        author.setText(item.getAuthor());

        CommonUtils.loadCover(item, pic);

        // The card whose id equals getCurrentPresetId() gets a distinct background; every other card
        // gets the default.
        root.setBackgroundResource(

                presetId == getPresetManager().getCurrentPresetId() ?
                        R.drawable.preset_card_current_bg :
                        R.drawable.preset_card_bg);

        // The price badge is hidden for presets that are enabled or active and shown for all
        // others.
        priceIndicator.setVisibility(
                getPresetManager().isPresetEnabled(presetId) ||
                        getPresetManager().isPresetActive(presetId) ?
                        View.GONE : View.VISIBLE);

        // Opened state is keyed by the preset id as text, for example "42". The click handler
        // stores the same key, so the badge stays hidden on the next bind.
        newIndicator.setVisibility(AppUtils.hasOpened(root.getContext(), presetId + "") ? View.GONE : View.VISIBLE);

        root.setOnClickListener(v -> {

            Context ctx = root.getContext();

            // Returns early so the preference writes and launch calls below never run without a
            // context.
            if(ctx == null) return;

            // The same placement is stored under three keys before any branch, so whichever screen
            // opens next can read where the tap came from.
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("downloads", getPlacement());
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pre_selected", getPlacement());
            DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", getPlacement());

            AppUtils.markOpened(ctx, item.getId() + "");

            // Hidden at once rather than waiting for the next bind.
            newIndicator.setVisibility(View.GONE);

            // Presets that are already usable open the pads directly when they have a valid download;
            // otherwise they start the download.
            if(getPresetManager().isPresetActive(item.getId()) || getPresetManager().isPresetEnabled(item.getId())) {

                if(getPresetManager().hasValidDownload(item.getId())) {

                    PadsActivity.launch(ctx, item, true);

                } else {

                    // The cover view is passed to the popup for its transition, and the id is also
                    // stored as the pending preset in preferences.
                    DownloadingPresetPopup.showWithTransition(ctx, item.getId(), true, pic);

                    priceIndicator.setVisibility(View.GONE);

                    DrumPadMachineApplication.getInstance().getAppPreferences().setPendingPresetId(item.getId());
                }

            } else {

                // A preset that is neither active nor enabled opens the preset popup, and the
                // price badge is hidden at once.
                PresetPopup.show(ctx, item, pic);

                priceIndicator.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetched from the application on every call, so the holder keeps no reference to the
     * repository.
     */
    PresetRepository getPresetManager() {

        return DrumPadMachineApplication.getInstance().getPresetManager();
    }

    /**
     * Placement for cards whose subclass does not override this.
     */
    protected String getPlacement() {

        return "library";
    }
}
