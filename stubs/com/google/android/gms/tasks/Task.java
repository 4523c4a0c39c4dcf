package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' Task, which is not served as a jar. Only the members the app
 * calls. Without Google Play services a task never completes, so listeners are not called.
 */
public class Task<TResult> {
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
