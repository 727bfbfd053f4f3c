/*
 * Checks the type-specific fields of a full-screen campaign; a campaign of any other class fails
 * outright.
 */
package com.lorrafen.crosspromo.validator;

import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoCampaign;
import com.lorrafen.util.StringUtils;

/**
 * A "full" campaign needs both orientation images and the close button image.
 */
public class FullCampaignValidator extends CampaignValidator {

    @Override
    boolean validateContent(Campaign campaign) {
        if (!(campaign instanceof CrossPromoCampaign)) {
            return false;
        }
        CrossPromoCampaign full = (CrossPromoCampaign) campaign;
        // Stricter than getImageUrls, which drops empty urls: here a single missing image rejects
        // the campaign.
        return StringUtils.isNotEmpty(full.getPortraitImageUrl())
                && StringUtils.isNotEmpty(full.getLandscapeImageUrl())
                && StringUtils.isNotEmpty(full.getCloseButtonImageUrl());
    }
}
