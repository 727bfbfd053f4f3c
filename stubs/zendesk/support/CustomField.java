package zendesk.support;

/**
 * Stand-in for the Zendesk Support SDK's ticket custom field (the support-desk SDK is not served by
 * any registry): a field id and its value, which no request is ever sent with.
 */
public class CustomField {

    public CustomField(Long id, String value) {
    }
}
