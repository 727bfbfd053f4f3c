package com.lorrafen.crosspromo.render;

import android.os.Bundle;

import androidx.fragment.app.d;
import androidx.fragment.app.k;

import b.b.b_2;
import b.b.d.a_2;
import b.b.d.f;
import b.b.e_2;

import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.ui.CampaignDialogBase;

/**
 * show stores the campaign. Subclasses must call super.show before showFragment, which hands it to
 * the dialog under "cross_promo_campaign".
 */
public abstract class CampaignRenderer {
    private Campaign campaign;

    public void show(d activity, Campaign campaign) {
        this.campaign = campaign;
    }

    void showFragment(d activity, final CampaignDialogBase dialog) {
        final Bundle args = new Bundle();
        args.putParcelable("cross_promo_campaign", campaign);
        dialog.setArguments(args);

        final k transaction = activity.getSupportFragmentManager().a();
        // The dialog is attached inside runAsync, tagged with its simple class name. Any exception
        // is logged instead of reaching the caller.
        runAsync(() -> {
            dialog.a(transaction, dialog.getClass().getSimpleName());
        }).a((f<Throwable>) e -> CrossPromoLog.error("Error on CampaignRenderer", e)).e();
    }

    private b_2 runAsync(final a_2 action) {
        return b_2.a((e_2) emitter -> {
            try {
                action.run();
            } catch (Exception ex) {
                emitter.a(ex);
            }
            emitter.a();
        }).a((f<Throwable>) e -> CrossPromoLog.error("Error on CampaignRenderer", e));
    }

}
