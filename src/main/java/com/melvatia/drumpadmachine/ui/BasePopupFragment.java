/*
 * Serves as the base for full-screen popup dialogs that a subclass fills in by supplying only its
 * layout id. onCreateView inflates that layout, labels the btn_ok button from the
 * "BasePopupFragment.btnText" argument, and wires the button either to a listener supplied
 * beforehand or to plain dismissal. onCreateDialog strips the title bar and swallows the back key,
 * so only the button closes the popup, and onResume stretches the window to fill the screen.
 */
package com.melvatia.drumpadmachine.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.drumpad.machine.maker.R;

public abstract class BasePopupFragment extends DialogFragment {

   /**
    * Read only in onCreateView, so it must be set before the view is created to replace the
    * default dismiss action.
    */
   View.OnClickListener clickListener;

    /**
     * Sets the listener for the button click
     */
    public void setButtonClickListener(View.OnClickListener listener){
        clickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        // The layout from getLayoutId must contain btn_ok, and arguments must be set with the
        // button's string resource id.
        Button btnOK = root.findViewById(R.id.btn_ok);
        btnOK.setText(getArguments().getInt("BasePopupFragment.btnText"));

        if (clickListener != null) {
            btnOK.setOnClickListener(clickListener);
        } else {
            btnOK.setOnClickListener(view -> onButtonClicked(view));
        }

        return root;
    }

    private void onButtonClicked(View view) {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window attributes are read and written back here because the window exists only once the
        // dialog is shown.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow()
                .setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    /**
     * Define layout id for derived class
     */
    protected abstract int getLayoutId();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener((di, keyCode, keyEvent) -> isBackKey(di, keyCode, keyEvent));
        return dialog;
    }

    /**
     * Returns true for the back key's release, which consumes the event so the back key does not
     * cancel the dialog.
     */
    private static boolean isBackKey(DialogInterface di, int keyCode, KeyEvent keyEvent) {
        return keyCode == android.view.KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_UP;
    }
}
