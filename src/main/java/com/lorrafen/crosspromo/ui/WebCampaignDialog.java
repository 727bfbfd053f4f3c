/*
 * Shows a web campaign in a JavaScript-enabled WebView that may autoplay media, loading the
 * campaign URL with no cache lookup. Every navigation stays inside the same WebView. If the
 * renderer process dies, the dialog drops the WebView and dismisses itself. The close button may
 * start hidden if the campaign asks; it appears when the inherited five-second timer calls
 * notifyClosed and dismisses the dialog when tapped.
 */
package com.lorrafen.crosspromo.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.lorrafen.crosspromo.R;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoWebCampaign;

public class WebCampaignDialog extends DelayedCloseWebDialog implements View.OnClickListener {

    /**
     * Holds the btnClose view so onViewCreated and notifyClosed can change its visibility.
     */
    private View closeButton2;

    @Override
    public Campaign getCampaign() {
        return getWebCampaign();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eb_cross_promo_web_dialog, container, false);
        closeButton2 = v.findViewById(R.id.btnClose);
        webView = v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // allow to play video without user interaction
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            /**
             * When a link tries to launch a different url inside webview, redirect and load it right here.
             * (not showing a built in app browser).
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Newer releases call this overload with a request object; it forwards the URL just as
            // the string form does.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The dead renderer's WebView goes with the dialog, and the app process lives on.
                webView = null;
                // With the field null, later teardown in onPause and onDestroyView skips the dead
                // WebView; dismissAllowingStateLoss also works after the activity has saved its
                // state.
                dismissAllowingStateLoss();
                return true;
            }
        });

        View closeButton = v.findViewById(R.id.btnClose);
        // The listener goes on a fresh lookup of the same btnClose view that closeButton2 holds.
        closeButton.setOnClickListener(this);

        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final CrossPromoWebCampaign campaign = getWebCampaign();
        if (campaign == null) return;

        if (campaign.isCloseButtonHidden()) {
            closeButton2.setVisibility(View.GONE);
        }

        // Loaded as given; unlike the playable dialog, no cached copy is looked up.
        String path = campaign.getUrl();

        if (webView != null) {
            webView.loadUrl(path);
        }
    }

    @Override
    protected void notifyClosed() {
        super.notifyClosed();

        // Shows the button even when the campaign hid it, so the user can close the dialog once
        // the delay has passed.
        closeButton2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any other view routed here does nothing; only the close button dismisses.
        if (v.getId() == R.id.btnClose) {
            dismiss();
        }
    }

    public CrossPromoWebCampaign getWebCampaign() {
        // Any other campaign type reads as null, so onViewCreated returns early and the WebView
        // stays blank.
        if (super.getCampaign() instanceof CrossPromoWebCampaign) {
            return (CrossPromoWebCampaign) super.getCampaign();
        }
        return null;
    }

}
