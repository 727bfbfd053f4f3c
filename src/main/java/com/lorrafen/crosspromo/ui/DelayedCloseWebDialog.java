/*
 * Web-view dialog that cannot be cancelled by the back key or an outside touch until five seconds
 * after its view is created. At that point notifyClosed reports the reward once and makes the
 * dialog cancelable. The RxJava timer runs on the main thread and is held in a CompositeDisposable
 * that is cleared with the view and disposed with the fragment. Tearing down the view also stops
 * the WebView and wipes its cache, history and form data.
 */
package com.lorrafen.crosspromo.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

public class DelayedCloseWebDialog extends WebViewDialog {

    protected View closeButton;

    private io.reactivex.disposables.CompositeDisposable subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        subscription = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startCloseTimer();
    }

    // Allows closing the dialog once the delay has passed
    private void startCloseTimer() {
        // Completes on the main thread, so notifyClosed and subclass overrides can change views
        // directly.
        subscription.add(io.reactivex.Completable.timer(5L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(this::notifyClosed)
                .subscribe()
        );
    }

    @Override
    protected void notifyClosed() {
        super.notifyClosed();
        setCancelable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clear() cancels a pending timer so it cannot fire against a destroyed view, yet leaves
        // the container usable for the next onViewCreated; dispose() in onDestroy ends it for
        // good.
        subscription.clear();

        if (webView != null) {
            // Undoes onPause's process-wide pauseTimers, as no onResume follows a dismissal.
            webView.resumeTimers();
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
        webView = null;
        closeButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        subscription.dispose();
    }
}
