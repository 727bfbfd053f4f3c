package zendesk.support;

/**
 * Stand-in for the Zendesk Support SDK's ticket custom field (the support-desk SDK is not served by
 * any registry): a field id and its value.
 */
public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }
}
