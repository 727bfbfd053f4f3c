package zendesk.support;

import zendesk.core.Zendesk;

/**
 * Stand-in for the Zendesk Support SDK entry point (the support-desk SDK is not served by any
 * registry). Its request provider is the app's source of unread support updates; with no help desk
 * to ask, that source is local and holds no updates unless something adds them.
 */
public enum Support {
    INSTANCE;

    private RequestProvider requestProvider;

    public void init(Zendesk zendesk) {
        if (zendesk.isInitialized() && requestProvider == null) {
            requestProvider = new RequestProvider();
        }
    }

    public ProviderStore provider() {
        return new ProviderStore(requestProvider);
    }
}
