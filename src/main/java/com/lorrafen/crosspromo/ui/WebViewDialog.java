package com.lorrafen.crosspromo.ui;

import android.webkit.WebView;

public class WebViewDialog extends ImmersiveCampaignDialog {

    protected WebView webView;


    @Override
    public void onPause() {
        if (webView != null) {
            // In order to stop all timers and background processes
            webView.onPause();
            // pauseTimers affects every WebView in the process, so onResume, or the teardown when
            // no resume comes, must undo it.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumed in the reverse order of pausing.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.resumeTimers();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
