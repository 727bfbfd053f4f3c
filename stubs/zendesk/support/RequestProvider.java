package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.HashMap;

/**
 * Stand-in for the Zendesk Support SDK's request provider (the support-desk SDK is not served by
 * any registry): the source of unread support-request updates. With no help desk to ask, no request
 * ever has an unread reply; the callback is answered at once on the calling thread.
 */
public class RequestProvider {

    RequestProvider() {
    }

    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        callback.onSuccess(new RequestUpdates(new HashMap<>()));
    }
}
