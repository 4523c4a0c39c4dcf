package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the legacy GCM client library (com.google.android.gcm.GCMBaseIntentService, gcm.jar),
 * which is not served. Only what the app's subclass uses. onHandleIntent hands what arrives from
 * GCMBroadcastReceiver to the subclass's callbacks: a c2dm RECEIVE to onMessage; a c2dm REGISTRATION
 * to onRegistered (extra "registration_id"), onUnregistered (extra "unregistered") or onError
 * (extra "error").
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null)
                onError(this, intent.getStringExtra("error"));
            else if (intent.getStringExtra("unregistered") != null)
                onUnregistered(this, intent.getStringExtra("unregistered"));
            else if (intent.getStringExtra("registration_id") != null)
                onRegistered(this, intent.getStringExtra("registration_id"));
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
