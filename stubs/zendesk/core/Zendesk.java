package zendesk.core;

import android.content.Context;

/**
 * Stand-in for the Zendesk core SDK entry point (the support-desk SDK is not served by any
 * registry): it keeps the help-desk address, app and client ids and the user identity the app
 * gives it. Nothing is sent anywhere.
 */
public enum Zendesk {
    INSTANCE;

    private Context context;
    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.context = context.getApplicationContext();
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public boolean isInitialized() {
        return context != null;
    }
}
