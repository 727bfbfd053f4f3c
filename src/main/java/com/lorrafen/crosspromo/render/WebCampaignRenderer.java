package com.lorrafen.crosspromo.render;

import androidx.fragment.app.d;

import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.ui.WebCampaignDialog;
import com.lorrafen.util.FragmentUtils;

public class WebCampaignRenderer extends CampaignRenderer {
    /**
     * Looks the dialog up by its simple class name, the tag showFragment uses.
     */
    public boolean isShown(d activity) {
        return FragmentUtils.hasFragment(activity, WebCampaignDialog.class.getSimpleName());
    }

    @Override
    public void show(d activity, Campaign campaign) {
        // Must run first so the campaign is stored before showFragment builds the arguments.
        super.show(activity, campaign);
        CrossPromoLog.info("Show CrossPromo Web");
        showFragment(activity, new WebCampaignDialog());
    }

    public void hide(d activity) {
        // Does nothing when no such dialog is attached.
        if (isShown(activity)) {
            FragmentUtils.removeFragment(activity, WebCampaignDialog.class.getSimpleName());
        }
    }
}
