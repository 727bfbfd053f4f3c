/*
 * Base for campaign providers: it holds the settings and the campaign group passed to setConfig,
 * which stays null until then, and returns null from both lookups unless a subclass overrides
 * them.
 */
package com.lorrafen.crosspromo.provider;

import android.content.Context;

import com.lorrafen.crosspromo.CrossPromoPrefs;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CampaignGroup;
import com.lorrafen.util.AppInfo;
import com.lorrafen.util.StringUtils;

public abstract class BaseCampaignProvider implements CampaignProvider {

    final CrossPromoPrefs settings;

    private final Context context;
    CampaignGroup config;

    BaseCampaignProvider(Context context, CrossPromoPrefs settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void setConfig(CampaignGroup config) {
        this.config = config;
    }

    @Override
    public Campaign getCampaign() {
        return null;
    }

    @Override
    public Campaign getCampaignForSession(int sessionNumber) {
        return null;
    }

    /**
     * True only when the campaign names an app and AppInfo.isInstalled reports that app as
     * installed.
     */
    boolean isEligible(Campaign campaign) {
        return StringUtils.isNotEmpty(campaign.getApp()) && AppInfo.isInstalled(context, campaign.getApp());
    }

}
