package com.google.android.gms.common;

/**
 * Stands in for Google Play services' ConnectionResult, which is not served as a jar. Only the
 * codes the app uses.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
