package zendesk.core;

import android.content.Context;

/**
 * Stand-in for the Zendesk core SDK entry point (the support-desk SDK is not served by any
 * registry): it only records that it was initialised. Nothing is sent anywhere.
 */
public enum Zendesk {
    INSTANCE;

    private boolean initialized;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        initialized = true;
    }

    /**
     * Drops the identity; the SDK keeps it.
     */
    public void setIdentity(Identity identity) {
    }

    public boolean isInitialized() {
        return initialized;
    }
}
