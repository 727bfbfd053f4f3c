/*
 * Top-level cross-promo config model, read by Gson; each group has two getter names that return
 * the same object, and the setters replace a whole group.
 */
package com.lorrafen.crosspromo.model;

/**
 * The "promo" config: whether cross-promo runs, whether campaign files are pre-cached, and the two
 * campaign groups. "main" holds the campaigns shown by session schedule (read as main or session
 * group), "rewarded" the fallback ones (read as extra or fallback group).
 */
public class CrossPromoConfig extends GsonValue {

    /**
     * Off by default, so a config without the key, or createDefault, leaves cross-promo off.
     */
    private boolean enabled;
    private boolean cacheEnabled = true;
    /**
     * These start as empty disabled groups, so a config without a group key still gives non-null
     * groups that report disabled.
     */
    private CampaignGroup main = CampaignGroup.empty();
    private CampaignGroup rewarded = CampaignGroup.empty();

    /**
     * @return a disabled config with empty groups, used until a config arrives
     */
    public static CrossPromoConfig createDefault() {
        return new CrossPromoConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public CampaignGroup getMainCampaigns() {
        return main;
    }

    public CampaignGroup getExtraCampaigns() {
        return rewarded;
    }

    public CampaignGroup getSessionGroup() {
        return main;
    }

    public CampaignGroup getFallbackGroup() {
        return rewarded;
    }

    /**
     * Reads the group's own flag, so a missing main group reads as disabled.
     */
    public boolean isSessionEnabled() {
        return main.isEnabled();
    }

    public boolean isFallbackEnabled() {
        return rewarded.isEnabled();
    }

    public void setMainGroup(CampaignGroup group) {
        main = group;
    }

    public void setRewardedGroup(CampaignGroup group) {
        rewarded = group;
    }
}
