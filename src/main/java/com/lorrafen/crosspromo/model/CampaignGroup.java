/*
 * A campaign group model read by Gson; findCampaign scans the list in order, and getCampaigns
 * hands out the list itself, so changes made through it change the group.
 */
package com.lorrafen.crosspromo.model;

import java.util.ArrayList;

/**
 * One group of the config ("main" or "rewarded"): its campaigns in config order, whether it is
 * used, how many of its campaigns are pre-cached, and for the rewarded group whether it is offered.
 */
public class CampaignGroup extends GsonValue {

    private boolean enabled = true;
    private int limit;
    private boolean storeEnabled;
    private ArrayList<Campaign> campaigns = new ArrayList<>();

    /**
     * @return a disabled group without campaigns, for a group the config does not name
     */
    public static CampaignGroup empty() {
        CampaignGroup group = new CampaignGroup();
        // Overrides the initializer, which otherwise leaves a group enabled.
        group.enabled = false;
        return group;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isStoreEnabled() {
        return storeEnabled;
    }

    public ArrayList<Campaign> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(ArrayList<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    /**
     * @return the campaign with that id, or null
     */
    public Campaign findCampaign(String id) {
        for (Campaign campaign : campaigns) {
            // Campaigns without an id are skipped, and a null id never matches; with duplicate ids
            // the first in config order wins.
            if (campaign.getId() != null && campaign.getId().equals(id)) {
                return campaign;
            }
        }
        return null;
    }
}
