package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' OnSuccessListener, which is not served as a jar.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
