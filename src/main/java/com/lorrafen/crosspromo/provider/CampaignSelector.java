/*
 * Builds the ordered list of campaigns to show: session-group campaigns keyed by the next session
 * each would run in, followed by at most one fallback campaign. The fallback provider gets its
 * group only through configure(), so before that call the list has no fallback entry.
 */
package com.lorrafen.crosspromo.provider;

import android.content.Context;

import com.lorrafen.crosspromo.CrossPromoPrefs;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoConfig;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentSkipListMap;

public class CampaignSelector {

  private final CampaignProvider sessionProvider;
  private final CampaignProvider fallbackProvider;

  public CampaignSelector(Context context, CrossPromoPrefs settings) {
    sessionProvider = new SessionCampaignProvider(context, settings);
    fallbackProvider = new StoredCampaignProvider(context, settings);
  }

  public CampaignProvider getSessionProvider() {
    return sessionProvider;
  }

  public void configure(CrossPromoConfig config) {
    sessionProvider.setConfig(config.getSessionGroup());
    fallbackProvider.setConfig(config.getFallbackGroup());
  }

  public ArrayList<Campaign> selectCampaigns(CrossPromoConfig config, final int sessionNumber) {
    int limit = config.getSessionGroup().getLimit();
    // A limit outside 1..5, such as 0 or 7, becomes 5.
    if (limit <= 0 || limit > 5) {
      limit = 5;
    }

    // The sorted map orders the result by ascending next session and holds at most one campaign
    // per session.
    ConcurrentSkipListMap<Integer, Campaign> campaignsBySession = new ConcurrentSkipListMap<>();

    if (config.isSessionEnabled()) {
      int quota = 0;
      for (Campaign campaign : config.getSessionGroup().getCampaigns()) {
        if (quota == limit) {
          break;
        }
        if (!campaign.isActive()) continue;
        // A campaign whose next session is already taken is skipped without using quota. One
        // dropped because an already chosen campaign is scheduled for that session still counts
        // toward the limit.
        int session = SessionCampaignProvider.getNextSession(campaign, sessionNumber);
        if (campaignsBySession.containsKey(session)) continue;
        boolean skip = false;
        for (Campaign chosen : campaignsBySession.values()) {
          skip = chosen.isScheduled(session);
          if (skip) {
            quota++;
            break;
          }
        }
        if (skip) continue;
        campaignsBySession.putIfAbsent(session, campaign);
        quota++;
      }
    }

    ArrayList<Campaign> campaigns = new ArrayList<>(campaignsBySession.values());
    if (config.isFallbackEnabled()) {
      Campaign campaign = fallbackProvider.getCampaign();
      if (campaign != null) {
        campaigns.add(campaign);
      }
    }
    return campaigns;
  }


}
