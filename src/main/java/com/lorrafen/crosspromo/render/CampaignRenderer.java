/*
 * Base for renderers that show one campaign as a dialog fragment. show stores the campaign, and
 * subclasses then call showFragment, which passes it to the dialog as a parcelable argument and
 * shows the dialog tagged with its class simple name.
 */
package com.lorrafen.crosspromo.render;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.ui.CampaignDialogBase;

public abstract class CampaignRenderer {
    /**
     * Set by show and read by showFragment, so show must run first or the dialog gets a null
     * campaign.
     */
    private Campaign campaign;

    public void show(FragmentActivity activity, Campaign campaign) {
        this.campaign = campaign;
    }

    void showFragment(FragmentActivity activity, final CampaignDialogBase dialog) {
        final Bundle args = new Bundle();
        args.putParcelable("cross_promo_campaign", campaign);
        dialog.setArguments(args);

        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Errors from dialog.show are logged and swallowed, so they never reach the caller.
        runAsync(() -> {
            dialog.show(transaction, dialog.getClass().getSimpleName());
        }).doOnError(e -> CrossPromoLog.error("Error on CampaignRenderer", e)).onErrorComplete().subscribe();
    }

    private Completable runAsync(final Action action) {
        // The action runs at subscribe time, on the subscribing thread, because no scheduler is
        // set.
        return Completable.create(emitter -> {
            try {
                action.run();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
            emitter.onComplete();
        }).doOnError(e -> CrossPromoLog.error("Error on CampaignRenderer", e));
    }

}
