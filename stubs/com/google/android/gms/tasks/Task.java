package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (not served here): a task that is already complete.
 */
public class Task<T> {

    private final Exception exception;

    public Task(T result, Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
