package zendesk.core;

/**
 * Stand-in for the Zendesk core SDK's user identity (the support-desk SDK is not served by any
 * registry).
 */
public interface Identity {
}
