/*
 * Base dialog fragment that reads a Campaign from its arguments and reports its lifecycle to the
 * presenter held by CrossPromoManager. It reports an impression when the view is created, a click,
 * a close on dismissal, and a one-time reward through notifyClosed. A flag written to the saved
 * state lets a dialog recreated after a configuration change skip a second impression, and
 * configChanging keeps a dismissal during such a change from counting as a close. Missing
 * arguments or campaign dismiss the fragment in onCreate, and every notifier except notifyClosed
 * does nothing while campaign is null.
 */
package com.lorrafen.crosspromo.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorrafen.crosspromo.CrossPromoManager;
import com.lorrafen.crosspromo.R;
import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;

import java.util.concurrent.atomic.AtomicBoolean;

public class CampaignDialogBase extends DialogFragment {

    /**
     * Ensures the close is reported to the presenter only once.
     */
    protected AtomicBoolean closeRequested = new AtomicBoolean();

    protected Campaign campaign;

    protected boolean configChanging;
    /**
     * Written and read by ImmersiveCampaignDialog, which stores the activity's system UI flags
     * here before hiding the bars and puts them back on stop.
     */
    protected int savedUiVisibility;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.eb_cross_promo_BasicDialogTheme);
        if (getArguments() == null) {
            CrossPromoLog.debug("Args is empty. Ignore show");
            dismiss();
            return;
        }

        Campaign campaign = getArguments().getParcelable("cross_promo_campaign");
        if (campaign == null) {
            dismiss();
            return;
        }

        this.campaign = campaign;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getActivity() != null) {
            // Saved state is written both when the activity is rotated and when it merely stops;
            // recording isChangingConfigurations tells the two apart, and the same value gates the
            // close report in onDismiss.
            configChanging = getActivity().isChangingConfigurations();
            outState.putBoolean("isChangingConfigurations", configChanging);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A dismissal while configChanging holds the value from the last save is not passed on as
        // a close.
        if (!configChanging) {
            notifyDismissed();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifyShown(savedInstanceState);
    }

    protected void notifyClicked() {
        if (campaign == null) return;
        CrossPromoManager.getInstance().getPresenter().onClick(campaign);
    }

    protected void notifyShown(Bundle savedInstanceState) {
        if (restoredFromConfigChange(savedInstanceState)) {
            return;
        }

        if (campaign == null) return;
        CrossPromoManager.getInstance().getPresenter().onImpression(campaign);
    }

    protected void notifyClosed() {
        // compareAndSet lets only the first call through, for example when a timer fires and a
        // button is also tapped. Subclasses reset the flag when a new view is created.
        if (closeRequested.compareAndSet(false, true)) {
            CrossPromoManager.getInstance().getPresenter().onReward();
        }
    }

    protected void notifyDismissed() {
        if (campaign == null) return;
        CrossPromoManager.getInstance().getPresenter().onClose(campaign);
    }

    public Campaign getCampaign() {
        return campaign;
    }

    /**
     * A fresh show has no bundle, so the impression is reported. With a bundle, the result is the
     * flag written in onSaveInstanceState, which defaults to false.
     */
    protected boolean restoredFromConfigChange(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        return savedInstanceState.getBoolean("isChangingConfigurations", false);
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
