package com.lorrafen.crosspromo.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

public class DelayedCloseWebDialog extends WebViewDialog {

    protected View closeButton;

    private b.b.b.a_2 subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches cannot close the dialog until notifyClosed has run.
        setCancelable(false);

        subscription = new b.b.b.a_2();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startCloseTimer();
    }

    // Allows closing the dialog once the delay has passed
    private void startCloseTimer() {
        subscription.a(b.b.b_2.a(5L, TimeUnit.SECONDS, b.b.a.b.a_2.a())
                .b(this::notifyClosed)
                .e()
        );
    }

    @Override
    protected void notifyClosed() {
        super.notifyClosed();
        // From here on, back press and outside touches close the dialog.
        setCancelable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        subscription.a();

        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
        // Later WebViewDialog lifecycle calls check webView for null, so they skip it once this
        // has run.
        webView = null;
        closeButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        subscription.j();
    }
}
