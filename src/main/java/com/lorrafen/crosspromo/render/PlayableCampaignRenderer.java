/*
 * Shows, checks and removes the playable campaign dialog, located by the PlayableCampaignDialog
 * class simple name, the same tag that showFragment assigns.
 */
package com.lorrafen.crosspromo.render;

import androidx.fragment.app.FragmentActivity;

import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.ui.PlayableCampaignDialog;
import com.lorrafen.util.FragmentUtils;

public class PlayableCampaignRenderer extends CampaignRenderer {
    public boolean isShown(FragmentActivity activity) {
        return FragmentUtils.hasFragment(activity, PlayableCampaignDialog.class.getSimpleName());
    }

    @Override
    public void show(FragmentActivity activity, Campaign campaign) {
        // Runs first so that showFragment finds the campaign stored.
        super.show(activity, campaign);
        CrossPromoLog.info("Show CrossPromo Playable");
        showFragment(activity, new PlayableCampaignDialog());
    }

    public void hide(FragmentActivity activity) {
        // Nothing is removed unless a fragment with that tag is present.
        if (isShown(activity)) {
            FragmentUtils.removeFragment(activity, PlayableCampaignDialog.class.getSimpleName());
        }
    }

}
