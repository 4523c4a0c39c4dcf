package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the legacy GCM client library's receiver (com.google.android.gcm.GCMBroadcastReceiver),
 * which is not served. It takes the c2dm RECEIVE and REGISTRATION broadcasts and hands each intent to
 * the app's GCMIntentService (the class GCMIntentService in the app's package).
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
