package com.facebook;

/**
 * Stand-in for the Facebook SDK (its servers can't be had here). The real SDK initializes itself at
 * app start; so does this one.
 */
public final class FacebookSdk {

    /**
     * Always true here, whereas the SDK reports whether it has actually initialized.
     */
    public static boolean isInitialized() {
        return true;
    }
}
