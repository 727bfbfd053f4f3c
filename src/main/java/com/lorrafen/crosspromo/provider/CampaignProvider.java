/*
 * Providers receive a campaign group through setConfig, then return one campaign, either directly
 * or for a session.
 */
package com.lorrafen.crosspromo.provider;

import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CampaignGroup;

public interface CampaignProvider {

  void setConfig(CampaignGroup config);

  Campaign getCampaign();

  Campaign getCampaignForSession(int sessionNumber);
}
