/*
 * Makes the campaign dialog fill the screen with the status and navigation bars hidden, on the
 * dialog's own window and on the host activity's window. The activity's previous system UI flags
 * are saved into savedUiVisibility when the dialog starts and written back when it stops. It also
 * resets the one-time close flag for each new view. Its click handler lets the background report a
 * click, and any click dismisses.
 */
package com.lorrafen.crosspromo.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.lorrafen.crosspromo.R;

public class ImmersiveCampaignDialog extends CampaignDialogBase implements View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // From KitKat on, IMMERSIVE is added so touches inside the dialog do not bring the
            // hidden navigation bar back; older releases lack that flag.
            int uiOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            hideSystemUi();
            // Set in onStart, when the dialog window exists, so the window spans the whole screen
            // instead of wrapping its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    private void hideSystemUi() {
        if (getActivity() == null) return;
        View decorView = getActivity().getWindow().getDecorView();
        // Read before it is overwritten, so restoreSystemUi can put back exactly the flags the
        // activity had.
        savedUiVisibility = decorView.getSystemUiVisibility();
        int navigationAndStatusBarHide = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(navigationAndStatusBarHide);
    }

    private void restoreSystemUi() {
        if (getActivity() == null) return;
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(savedUiVisibility);
    }

    @Override
    public void onStop() {
        if (getActivity() != null) {
            restoreSystemUi();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset for each new view, so notifyClosed can again let one reward through even in a
        // reused fragment instance.
        closeRequested.set(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageViewBackground) {
            notifyClicked();
        }
        dismiss();
    }
}
