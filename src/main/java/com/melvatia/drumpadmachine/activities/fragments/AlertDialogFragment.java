/*
 * Shows a confirm dialog with OK and Cancel buttons and reports the result to an optional
 * listener. The title and message are string resource ids passed in the fragment arguments. The OK
 * button sets the confirmed flag before dismissing, while Cancel dismisses without setting it, and
 * onDismiss turns that flag into one onConfirm or onCancelled call. onStart sizes the window to a
 * fraction of the screen width. show adds the fragment through a back-stack transaction, and if
 * that fails with IllegalStateException it logs the error instead of throwing.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvatia.drumpadmachine.utils.Logger2;
import com.drumpad.machine.maker.R;

public class AlertDialogFragment extends DialogFragment {

    private static final String TAG = "a";

    /**
     * Starts false, so any dismissal that does not go through the OK button is reported as a
     * cancel.
     */
    boolean confirmed = false;

    /**
     * Both arguments are resource ids, not text. onViewCreated passes them to
     * TextView.setText(int), so a value that is not a string resource fails when the view is
     * built.
     */
    public static AlertDialogFragment newInstance(int title, int message) {
        Bundle bundle = new Bundle();
        bundle.putInt("AlertDialogFragment.title_res", title);
        bundle.putInt("AlertDialogFragment.message_res", message);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * May stay null, and notifyListener then does nothing. It is a plain field, so it is not
     * carried into a fragment the framework recreates from its arguments.
     */
    AlertDialogListener listener;

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    private void notifyListener(boolean confirmed) {
        if (listener != null) {
            if (confirmed) {
                listener.onConfirm();
            } else {
                listener.onCancelled();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar, because the layout has its own header
        // text view.
        setStyle(STYLE_NO_TITLE, R.style.popup_dialog_auto);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.section_alert_popup, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.header);
        // getArguments() must be non-null here, and newInstance ensures it; a fragment built with
        // the bare constructor would fail on this line.
        title.setText(getArguments().getInt("AlertDialogFragment.title_res"));

        TextView msg = view.findViewById(R.id.message);
        msg.setText(getArguments().getInt("AlertDialogFragment.message_res"));

        view.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the dialog closes, because onDismiss reads it to choose
                // between onConfirm and onCancelled.
                confirmed = true;
                dismiss();
            }
        });

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports the outcome the buttons recorded. A back press or the Cancel button leaves
        // confirmed false and so ends in onCancelled.
        notifyListener(confirmed);
    }

    /**
     * A back press or other cancel is reported once, as false, by onDismiss that follows it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        Activity activity = getActivity();
        if (dialog != null && activity != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Width is the screen width in pixels times the resource fraction, while the height
            // wraps the content. For example, a 1080-pixel screen with a fraction of 0.8 gives 864
            // pixels.
            int width = (int) (displaymetrics.widthPixels * getResources().getFraction(R.fraction.bs_preset_popup_width, 1, 1));
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Tapping outside the dialog does not close it; only the buttons or back do.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Replaces the base show with an add that also goes on the back stack, so back pops this
        // transaction. Committing after the host has saved its state throws IllegalStateException,
        // which is logged, and the dialog is then not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag).addToBackStack(null);
            ft.commit();

        } catch (IllegalStateException exception) {

            Logger2.logException(TAG, "Exception", exception);
        }
    }

    /**
     * onConfirm follows the OK button, and onCancelled follows any other dismissal.
     */
    public interface AlertDialogListener {

        void onConfirm();
        void onCancelled();
    }
}
