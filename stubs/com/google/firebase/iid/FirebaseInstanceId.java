package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

/**
 * Stands in for Firebase's FirebaseInstanceId, which is not served as a jar. Only the members the
 * app calls. Without Google Play services no instance ID is made.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>();
    }
}
