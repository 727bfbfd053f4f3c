package com.zendesk.service;

/**
 * Stand-in for the Zendesk SDK's error description (the support-desk SDK is not served by any
 * registry).
 */
public interface ErrorResponse {

    String getReason();
}
