/*
 * Republishes the consent module's style, layout and view ids as public constants, grouped like R,
 * so code in other packages reaches them without this package's R class.
 */
package com.lorrafen.consent;

/**
 * Resource ids of this module, for code outside this package (as web/WebResources does).
 */
public final class ConsentResources {

    public static final class Style {
        public static final int eb_consent_BasicDialogTheme = R.style.eb_consent_BasicDialogTheme;
    }

    public static final class Layout {
        public static final int eb_consent_webview_dialog = R.layout.eb_consent_webview_dialog;
    }

    public static final class Id {
        public static final int btnCloseCross = R.id.btnCloseCross;
        public static final int webview = R.id.webview;
    }
}
