package com.google.firebase.iid;

/**
 * Stands in for Firebase's InstanceIdResult, which is not served as a jar.
 */
public interface InstanceIdResult {
    String getToken();
}
