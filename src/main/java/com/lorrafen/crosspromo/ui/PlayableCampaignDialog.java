/*
 * Shows a playable campaign in a JavaScript-enabled WebView, loading the cached local copy of its
 * URL when one exists and the network URL otherwise. Page script can call Android.ctaClick()
 * through JsBridge to report a click and close the dialog. The close button may start hidden if
 * the campaign asks, and it appears once the inherited five-second timer calls notifyClosed.
 * onClick dismisses only for that button.
 */
package com.lorrafen.crosspromo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.lorrafen.crosspromo.CacheFileResolver;
import com.lorrafen.crosspromo.R;
import com.lorrafen.crosspromo.file.FileUtils;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoPlayableCampaign;
import com.lorrafen.crosspromo.model.CrossPromoWebCampaign;
import com.lorrafen.util.StringUtils;

public class PlayableCampaignDialog extends DelayedCloseWebDialog implements View.OnClickListener {

    @Override
    public Campaign getCampaign() {
        // Narrows to CrossPromoPlayableCampaign, so any other campaign type reads as null and
        // onViewCreated loads nothing.
        return getPlayableCampaign();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eb_cross_promo_web_dialog, container, false);

        closeButton = v.findViewById(R.id.btnClose);
        // Both views go into fields declared up the hierarchy, which DelayedCloseWebDialog clears
        // in onDestroyView.
        webView = v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "Android");

        closeButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The super chain reports the impression and starts the close timer before the page begins
        // to load.
        super.onViewCreated(view, savedInstanceState);
        final CrossPromoWebCampaign campaign = getPlayableCampaign();
        if (campaign == null) return;

        if (campaign.isCloseButtonHidden()) {
            closeButton.setVisibility(View.GONE);
        }

        String uri = campaign.getUrl();
        if (campaign.isCached()) {
            String path = null;
            Context context = getContext();
            if (context != null) {
                path = CacheFileResolver.getCachePath(context, campaign.getUrl());
            }
            if (StringUtils.isNotEmpty(path) && FileUtils.fileExists(path)) {
                uri = "file://" + path;
            }
        }

        if (webView != null) {
            webView.loadUrl(uri);
        }
    }

    @Override
    protected void notifyClosed() {
        super.notifyClosed();

        // Shows the button even when the campaign hid it, so after the delay the user always has a
        // visible way out.
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any other view routed here is ignored; only the close button dismisses.
        if (v.getId() == R.id.btnClose) {
            dismiss();
        }
    }

    public CrossPromoPlayableCampaign getPlayableCampaign() {
        if (super.getCampaign() instanceof CrossPromoPlayableCampaign) {
            return (CrossPromoPlayableCampaign) super.getCampaign();
        }
        return null;
    }

    /**
     * An inner, non-static class, so its method can call this fragment's notifyClicked and
     * dismiss.
     */
    public class JsBridge {

        @JavascriptInterface
        public void ctaClick() {
            // Bridge calls come on a WebView thread; the click and the dismissal run on the main one.
            new Handler(Looper.getMainLooper()).post(() -> {
                notifyClicked();

                dismiss();
            });
        }
    }
}
