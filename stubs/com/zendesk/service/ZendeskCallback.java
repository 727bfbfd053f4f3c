package com.zendesk.service;

/**
 * Stand-in for the Zendesk SDK's result callback (the support-desk SDK is not served by any
 * registry).
 */
public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
