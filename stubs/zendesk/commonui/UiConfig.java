package zendesk.commonui;

/**
 * Stand-in for the Zendesk SDK's screen configuration type (the support-desk SDK is not served by
 * any registry).
 */
public interface UiConfig {
}
