package com.google.android.gms.common;

import android.content.Context;

/**
 * Stands in for Google Play services' GoogleApiAvailability, which is not served as a jar. Only the
 * members the app calls. It answers as a phone without Google Play services.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
