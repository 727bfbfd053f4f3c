/*
 * Presents a text-only campaign as a non-cancelable AlertDialog with a title, a message and two
 * buttons. The positive button reports a click, and the negative one only dismisses. The dialog's
 * own show and dismiss listeners report the impression and the close through the base notifiers,
 * because this fragment creates no content view to trigger onViewCreated.
 */
package com.lorrafen.crosspromo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lorrafen.crosspromo.log.CrossPromoLog;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoSimpleCampaign;

public class SimpleCampaignDialog extends CampaignDialogBase {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the back key and outside taps do not close it; only the buttons do.
        setCancelable(false);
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
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Requires the argument campaign to be a CrossPromoSimpleCampaign; any other campaign type
        // makes this cast throw.
        CrossPromoSimpleCampaign camp = (CrossPromoSimpleCampaign) getCampaign();
        Activity activity = getActivity();
        if (camp == null || activity == null) {
            // With no campaign or activity there is nothing to show. dismissAllowingStateLoss does
            // not throw if state has already been saved, and a default dialog is still returned
            // because the method must return one.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(camp.getTitle())
                .setMessage(camp.getMessage())
                .setPositiveButton(camp.getPositiveButtonText(), this::onPositiveClicked)
                .setNegativeButton(camp.getNegativeButtonText(), SimpleCampaignDialog::dismissOnClick)
                .create();
        dialog.setOnDismissListener(this::onDismissed);
        // The impression waits until the window is actually shown. The saved bundle is passed
        // along so a dialog restored after a configuration change does not count it twice.
        dialog.setOnShowListener(d -> onShown(savedInstanceState, d));

        dialog.show();
        return dialog;
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        // Only reports the click; AlertDialog buttons dismiss the dialog on their own after this
        // handler runs.
        notifyClicked();
    }

    private static void dismissOnClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onDismissed(DialogInterface dialog) {
        notifyDismissed();
    }

    private void onShown(Bundle savedInstanceState, DialogInterface d) {
        notifyShown(savedInstanceState);
    }

}
