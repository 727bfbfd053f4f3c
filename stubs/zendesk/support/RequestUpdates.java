package zendesk.support;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the Zendesk Support SDK's request updates (the support-desk SDK is not served by any
 * registry): unread reply counts keyed by request id.
 */
public class RequestUpdates {

    private final Map<String, Integer> requestUpdates;

    RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = Collections.unmodifiableMap(requestUpdates);
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }
}
