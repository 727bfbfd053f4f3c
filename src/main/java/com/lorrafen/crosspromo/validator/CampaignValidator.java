/*
 * Base check for parsed campaigns: validate tests the shared fields in order and calls each
 * subclass's validateContent only when they pass.
 */
package com.lorrafen.crosspromo.validator;

import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.util.StringUtils;

/**
 * Decides whether a parsed campaign is kept: it needs an id and a type, an interval above 0 (the
 * schedule divides by it), and what its type's dialog shows.
 */
public abstract class CampaignValidator {

    public boolean validate(Campaign campaign) {
        return StringUtils.isNotEmpty(campaign.getId())
                && StringUtils.isNotEmpty(campaign.getType())
                && campaign.getInterval() > 0
                && validateContent(campaign);
    }

    /**
     * Package-private, so content rules are written only in this package.
     */
    abstract boolean validateContent(Campaign campaign);
}
