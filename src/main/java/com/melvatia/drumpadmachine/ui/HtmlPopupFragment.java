package com.melvatia.drumpadmachine.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drumpad.machine.maker.R;

/**
 * Generic html page reader fragment
 */
public class HtmlPopupFragment extends  BasePopupFragment{

    @Override
    protected int getLayoutId() {
        return R.layout.popup_html;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Super inflates popup_html and wires the button. The layout must hold a WebView with id
        // privacy_policy_web_view.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        WebView webView = v.findViewById(R.id.privacy_policy_web_view);
        // JavaScript is enabled only when the flag is true; otherwise the WebView default applies.
        if (getArguments().getBoolean("HTMLPopupFragment.enableJS", false)){
            webView.getSettings().setJavaScriptEnabled(true);
        }
        webView.loadUrl(getArguments().getString("HTMLPopupFragment.htmlUrl"));
        return v;
    }

    /**
     * create  new instance of the HtmlPopupFragment with specified url
     * @param htmlPageUrl url of html page
     * @param buttonTextId id of text resource that will appear on the button
     * @param isJavaScriptEnabled whether JavaScript is enabled for the page
     * @return new instance of the HtmlPopupFragment
     */
    public static HtmlPopupFragment newInstance(String htmlPageUrl, int buttonTextId, boolean isJavaScriptEnabled) {
        HtmlPopupFragment frag = new HtmlPopupFragment();
        Bundle args = new Bundle();
        args.putString("HTMLPopupFragment.htmlUrl", htmlPageUrl);
        args.putInt("BasePopupFragment.btnText", buttonTextId);
        args.putBoolean("HTMLPopupFragment.enableJS", isJavaScriptEnabled);

        frag.setArguments(args);

        return frag;
    }
}
