package zendesk.support;

/**
 * Stand-in for the Zendesk Support SDK's provider store (the support-desk SDK is not served by any
 * registry). The request provider is null until Support.INSTANCE.init has run.
 */
public class ProviderStore {

    private final RequestProvider requestProvider;

    ProviderStore(RequestProvider requestProvider) {
        this.requestProvider = requestProvider;
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
