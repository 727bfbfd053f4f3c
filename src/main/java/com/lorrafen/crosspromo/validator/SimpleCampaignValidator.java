/*
 * Checks the type-specific texts of a dialog campaign; other campaign classes fail.
 */
package com.lorrafen.crosspromo.validator;

import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoSimpleCampaign;
import com.lorrafen.util.StringUtils;

/**
 * A "dialog" campaign needs its message and both button texts: the dialog cannot be cancelled, so
 * without a button it could not be closed.
 */
public class SimpleCampaignValidator extends CampaignValidator {

    @Override
    boolean validateContent(Campaign campaign) {
        if (!(campaign instanceof CrossPromoSimpleCampaign)) {
            return false;
        }
        CrossPromoSimpleCampaign dialog = (CrossPromoSimpleCampaign) campaign;
        // The title is not checked, so a dialog may have none. Example: message and positive text
        // set but negative text empty fails.
        return StringUtils.isNotEmpty(dialog.getMessage())
                && StringUtils.isNotEmpty(dialog.getPositiveButtonText())
                && StringUtils.isNotEmpty(dialog.getNegativeButtonText());
    }
}
