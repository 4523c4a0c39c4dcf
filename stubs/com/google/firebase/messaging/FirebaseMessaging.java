package com.google.firebase.messaging;

/**
 * Stands in for Firebase Cloud Messaging's FirebaseMessaging, which is not served as a jar. Only the
 * members the app calls.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
