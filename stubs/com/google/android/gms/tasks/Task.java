package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (not served here): a task that is already complete, failed when
 * it holds an exception.
 */
public class Task<T> {

    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Called synchronously here; Play services posts the callback to the main thread.
        listener.onComplete(this);
        return this;
    }
}
