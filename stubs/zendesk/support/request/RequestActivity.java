package zendesk.support.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;

/**
 * Stand-in for the Zendesk Support SDK's request screen configuration (the support-desk SDK is not
 * served by any registry): it only carries the custom fields a new request would be sent with.
 */
public class RequestActivity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private List<CustomField> customFields = new ArrayList<>();

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = new ArrayList<>(customFields);
            return this;
        }

        public UiConfig config() {
            return new RequestConfig(customFields);
        }
    }

    static class RequestConfig implements UiConfig {
        private final List<CustomField> customFields;

        RequestConfig(List<CustomField> customFields) {
            this.customFields = Collections.unmodifiableList(customFields);
        }
    }
}
