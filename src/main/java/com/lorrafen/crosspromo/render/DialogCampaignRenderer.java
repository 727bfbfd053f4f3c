/*
 * Shows, checks and removes the simple campaign dialog, finding it by the SimpleCampaignDialog
 * class simple name, which is the same tag showFragment gives it.
 */
package com.lorrafen.crosspromo.render;

import androidx.fragment.app.FragmentActivity;

import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.ui.SimpleCampaignDialog;
import com.lorrafen.util.FragmentUtils;

public class DialogCampaignRenderer extends CampaignRenderer {
    @Override
    public void show(FragmentActivity activity, Campaign campaign) {
        // Stores the campaign before showFragment reads it.
        super.show(activity, campaign);
        showFragment(activity, new SimpleCampaignDialog());
    }

    public void hide(FragmentActivity activity) {
        // Removal runs only when a fragment with that tag exists.
        if (isShown(activity)) {
            FragmentUtils.removeFragment(activity, SimpleCampaignDialog.class.getSimpleName());
        }
    }

    public boolean isShown(FragmentActivity activity) {
        return FragmentUtils.hasFragment(activity, SimpleCampaignDialog.class.getSimpleName());
    }

}
