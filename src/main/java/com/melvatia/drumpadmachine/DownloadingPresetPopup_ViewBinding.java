/*
 * Connects a DownloadingPresetPopup to its views. The constructor finds each required view under
 * source by id, stores it in the popup's field, and wires the cancel view's click to the popup's
 * cancel method. unbind reverses this by clearing those fields and the click listener, and may be
 * called only once.
 */
package com.melvatia.drumpadmachine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drumpad.machine.maker.R;

public class DownloadingPresetPopup_ViewBinding implements Unbinder
{
    private DownloadingPresetPopup target;

    private View cancelView;

    @UiThread
    public DownloadingPresetPopup_ViewBinding(DownloadingPresetPopup target, View source)
    {
        this.target = target;

        View view;
        target.downloadProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'downloadProgressBar'", ProgressBar.class);
        target.percent = Utils.findRequiredViewAsType(source, R.id.percentLabel, "field 'percent'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", ViewGroup.class);
        target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
        target.progressSection = Utils.findRequiredView(source, R.id.progress_section, "field 'progressSection'");
        target.retrySection = Utils.findRequiredView(source, R.id.retry_section, "field 'retrySection'");
        target.retryBtn = Utils.findRequiredView(source, R.id.retry, "field 'retryBtn'");
        target.retryText = Utils.findRequiredView(source, R.id.retryLabel, "field 'retryText'");
        target.retryProgress = Utils.findRequiredView(source, R.id.retryProgress, "field 'retryProgress'");
        target.errorLabel = Utils.findRequiredViewAsType(source, R.id.failedReason, "field 'errorLabel'", TextView.class);
        target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
        view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
        cancelView = view;
        // The debouncing listener ignores a click that follows another too closely, so one rapid
        // double tap does not run cancel twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.cancel(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        DownloadingPresetPopup target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.downloadProgressBar = null;
        target.percent = null;
        target.mContent = null;
        target.mCover = null;
        target.progressSection = null;
        target.retrySection = null;
        target.retryBtn = null;
        target.retryText = null;
        target.retryProgress = null;
        target.errorLabel = null;
        target.mRoot = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
