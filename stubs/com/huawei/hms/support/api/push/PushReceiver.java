package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the Huawei HMS push SDK's receiver (com.huawei.hms.support.api.push.PushReceiver),
 * which is not served as a jar. Only the members the app overrides and uses. onReceive hands the four
 * broadcasts to the overridden methods, with the intent's extras as their Bundle:
 * REGISTRATION → onToken (extra "device_token", a String); RECEIVE → onPushMsg (extra "msg_data",
 * a byte[]); CLICK → onEvent(NOTIFICATION_OPENED); PUSH_STATE → onPushState (extra "push_state", a
 * boolean).
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action))
            onToken(context, extras.getString("device_token"), extras);
        else if (ACTION_RECEIVE.equals(action))
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        else if (ACTION_CLICK.equals(action))
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        else if (ACTION_PUSH_STATE.equals(action))
            onPushState(context, extras.getBoolean("push_state"));
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean state) {
    }
}
