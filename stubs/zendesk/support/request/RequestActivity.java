package zendesk.support.request;

import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;

/**
 * Stand-in for the Zendesk Support SDK's request screen configuration (the support-desk SDK is not
 * served by any registry). No request is ever sent, so the custom fields are not kept.
 */
public class RequestActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public Builder withCustomFields(List<CustomField> customFields) {
            return this;
        }

        public UiConfig config() {
            return new UiConfig() {
            };
        }
    }
}
