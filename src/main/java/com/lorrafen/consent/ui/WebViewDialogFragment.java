/*
 * Shows a web page in a frameless, non-cancelable dialog that is retained across configuration
 * changes. onCreate reads the page address from the "url" argument, and onCreateView then loads it
 * into the WebView. Links load inside the same WebView. The close cross and a dead renderer both
 * dismiss the dialog.
 */
package com.lorrafen.consent.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.lorrafen.consent.ConsentResources;

/**
 * {@link DialogFragment} implementation allowing to display
 * web-content inside the attached activity.
 */
public class WebViewDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Empty when the arguments lack "url"; stays null when no arguments bundle was set.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelling off, the back key and outside taps do nothing, so the close cross is the
        // user's only way out.
        setCancelable(false);
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, ConsentResources.Style.eb_consent_BasicDialogTheme);

        if (getArguments() != null) {
            url = getArguments().getString("url", "");
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Need to do this for work with RetainInstance = true
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creating view
        final View inflatedLayout = inflater.inflate(ConsentResources.Layout.eb_consent_webview_dialog, container, false);

        inflatedLayout.findViewById(ConsentResources.Id.btnCloseCross).setOnClickListener(this);

        WebView webview = inflatedLayout.findViewById(ConsentResources.Id.webview);
        // A fixed zoom of 100 keeps page text at its own size whatever the system font scale is.
        webview.getSettings().setTextZoom(100);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.loadUrl(url);
        // Both overloads go through shouldHandleUrl: the string overload is the one called below
        // API 24 (Android 7.0), the request overload from API 24 on.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldHandleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request overload carries a Uri, so it is turned into a string to share the
                // same check.
                String url = request.getUrl().toString();
                return shouldHandleUrl(url);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The dead renderer's WebView goes with the dialog, and the app process lives on.
                dismissAllowingStateLoss();
                return true;
            }

            // No url is intercepted, the webview loads everything itself
            private boolean shouldHandleUrl(String url) {
                return false;
            }
        });
        return inflatedLayout;
    }

    @Override
    public void onClick(View v) {
        // Only the close cross dismisses; clicks from any other view are ignored.
        if (v.getId() == ConsentResources.Id.btnCloseCross) {
            dismiss();
        }
    }
}
