package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' OnFailureListener, which is not served as a jar.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
