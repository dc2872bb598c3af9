package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Replacement for a Play services task (not served): one that is already finished, with its
 * result; listeners run at once.
 */
public class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        // A failed task gives null here; Play services' getResult throws.
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The activity scope does not matter to a task that is already finished. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    /** Runs at once when the task succeeded. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (successful) listener.onSuccess(result);
        return this;
    }

    /** A failed task carries no cause of its own; it reports that it did not succeed. */
    public Exception getException() {
        return successful ? null : new Exception("task not successful");
    }
}
