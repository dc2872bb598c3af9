package com.google.android.gms.tasks;

/**
 * Replacement for the Play services success listener (not served).
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
