/*
 * Checks the page url; CrossPromoPlayableCampaign extends CrossPromoWebCampaign, so one instanceof
 * test covers both types, and other classes fail.
 */
package com.lorrafen.crosspromo.validator;

import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoWebCampaign;
import com.lorrafen.util.StringUtils;

/**
 * A "playable" or "web" campaign needs the url of its page.
 */
public class PlayableCampaignValidator extends CampaignValidator {

    @Override
    boolean validateContent(Campaign campaign) {
        return campaign instanceof CrossPromoWebCampaign
                && StringUtils.isNotEmpty(((CrossPromoWebCampaign) campaign).getUrl());
    }
}
