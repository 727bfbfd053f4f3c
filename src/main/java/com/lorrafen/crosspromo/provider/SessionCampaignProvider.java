/*
 * Picks session-group campaigns by session number. getCampaignForSession returns the first
 * configured campaign scheduled for that session whose stored impressions are still below its
 * target, and getNextSession gives the next session a campaign would run in.
 */
package com.lorrafen.crosspromo.provider;

import android.content.Context;

import com.lorrafen.crosspromo.CrossPromoPrefs;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.util.StringUtils;

public class SessionCampaignProvider extends BaseCampaignProvider {

    @Override
    public Campaign getCampaignForSession(int sessionNumber) {
        if (config == null) return null;
        if (!config.isEnabled()) return null;

        for (Campaign campaign : config.getCampaigns()) {
            if (!campaign.isScheduled(sessionNumber)) continue;
            if (StringUtils.isEmpty(campaign.getId())) continue;

            // Blocks for the first stored count; a campaign with target 3 and 3 stored impressions
            // is passed over.
            int impressions = settings.getImpressions(campaign.getId())
                    .take(1L)
                    .singleOrError().blockingGet();
            if (impressions >= campaign.getTargetImpressions()) {
                CrossPromoLog.info("Target impressions count %d reached. Ignore show", campaign.getTargetImpressions());
                continue;
            }
            CrossPromoLog.info("Campaign %s", campaign.toString());
            return campaign;
        }
        CrossPromoLog.info("There is no scheduled campaigns on %d session", sessionNumber);
        return null;
    }

    SessionCampaignProvider(Context context, CrossPromoPrefs settings) {
        super(context, settings);
    }

    /**
     * Returns -1 for a count of 0 or less, and the first session while the count is before it.
     * Otherwise it returns the next session after the count: for first 3, interval 4 and count 9,
     * (9-3)/4 is 1, plus 1 gives 2, so 3 + 2*4 = 11.
     */
    static int getNextSession(Campaign campaign, int sessionCount) {
        if (sessionCount <= 0) {
            return -1;
        } else if (sessionCount < campaign.getFirstSession()) {
            return campaign.getFirstSession();
        }
        int multiples = (int) (Math.floor((sessionCount - campaign.getFirstSession()) / campaign.getInterval()) + 1);
        return campaign.getFirstSession() + multiples * campaign.getInterval();
    }

}
