/*
 * Chooses one fallback campaign using a weight map built from the stored rewarded-impressions JSON
 * and the current group. getCampaign gets the weights from loadState, then returns the first
 * configured campaign whose weight is at or below the lowest tier present.
 */
package com.lorrafen.crosspromo.provider;

import android.content.Context;

import com.lorrafen.crosspromo.CrossPromoPrefs;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CampaignGroup;
import com.lorrafen.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

public class StoredCampaignProvider extends BaseCampaignProvider {

  private final Gson gson = new Gson();

  @Override
  public Campaign getCampaign() {
    if (config == null) return null;
    if (!config.isEnabled()) return null;
    if (!config.isStoreEnabled()) return null;
    TreeMap<String, Integer> weights = loadState(config, settings.getRewardedImpressions());

    int maxWeight = 0;
    // Weight -1 marks a campaign with no stored weight. When any -1 exists only those qualify,
    // otherwise weight 0 does, and campaigns whose app is installed hold 1 and are never returned.
    // For example, stored {a:0} with group [a, b] gives b the weight -1, so b is chosen.
    if (weights.containsValue(-1)) {
      maxWeight = -1;
    }
    for (Campaign campaign : config.getCampaigns()) {
      if (StringUtils.isEmpty(campaign.getId())) continue;

      if (getStoredValue(weights, campaign.getId()) <= maxWeight) {
        return campaign;
      }
    }
    return null;
  }

  private int getStoredValue(TreeMap<String, Integer> weights, String campaignId) {
    Integer weight = weights.get(campaignId);
    return weight != null ? weight : -1;
  }

  StoredCampaignProvider(Context context, CrossPromoPrefs settings) {
    super(context, settings);
  }

  /**
   * Method to load map (package name, weight) from a stored json string
   *
   * @param weightsJson Json to parse
   * @param config      to retrive campaign list
   * @return map with loaded weights
   */
  private TreeMap<String, Integer> loadState(CampaignGroup config, String weightsJson) {
    Type type = new TypeToken<TreeMap<String, Integer>>() {
    }.getType();
    // A null parse result becomes an empty map, and each group campaign not yet in it is added
    // with -1.
    TreeMap<String, Integer> weights = gson.fromJson(weightsJson, type);
    if (weights == null) {
      weights = new TreeMap<>();
    }

    for (Campaign campaign : config.getCampaigns()) {
      if (!weights.containsKey(campaign.getId())) {
        weights.put(campaign.getId(), -1);
      }
    }
    for (String id : weights.keySet()) {
      Integer stored = weights.get(id);
      Campaign campaign = config.findCampaign(id);
      // Only values change while keySet is iterated, which is no structural change for a TreeMap.
      // A campaign whose app is installed becomes 1, and the others keep their stored value.
      if (campaign != null && isEligible(campaign)) {
        weights.put(id, 1);
      } else if (weights.containsKey(id)) { // restore weight
        weights.put(id, stored);
      }
    }

    // when no weight is 0 or -1, reset the non-eligible campaigns to 0
    if (!weights.containsValue(0) && !weights.containsValue(-1)) {
      for (String id : weights.keySet()) {
        Campaign campaign = config.findCampaign(id);
        if (campaign == null || isEligible(campaign)) {
          continue;
        }
        weights.put(id, 0);
      }
    }
    return weights;
  }

}
