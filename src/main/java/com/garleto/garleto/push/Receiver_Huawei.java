/*
 * Receives HMS push callbacks and relays them as Intents to listeners registered through
 * registerPushCallback. onToken hands the token to the App's PushService, which stores and reports
 * it, then sends an ACTION_TOKEN Intent carrying the token and an ACTION_UPDATEUI log Intent. The
 * message, event and connection-state callbacks send only ACTION_UPDATEUI Intents with a "log"
 * text extra. The listener list is static, so every receiver instance shares it, and all access to
 * it goes through CALLBACK_LOCK.
 */
package com.garleto.garleto.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.garleto.garleto.App;

import java.util.ArrayList;
import java.util.List;

public class Receiver_Huawei extends PushReceiver {

    public static final String ACTION_UPDATEUI = "action.updateUI";
    public static final String ACTION_TOKEN = "action.updateToken";

    private static final Object CALLBACK_LOCK = new Object();
    /**
     * ArrayList allows duplicates: a listener registered twice receives each Intent twice, and
     * unRegisterPushCallback removes one entry per call.
     */
    private static List<IPushCallback> pushCallbacks = new ArrayList<IPushCallback>();

    public static void registerPushCallback(IPushCallback aPushCallback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.add(aPushCallback);
        }
    }

    public static void unRegisterPushCallback(IPushCallback aPushCallback) {

        synchronized (CALLBACK_LOCK) {
            pushCallbacks.remove(aPushCallback);
        }
    }

    @Override
    public void onToken(final Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        // Registering first stops PushService's fallback timer before listeners hear of the token.
        App.getInstance().g_pushService.FinishRegistration(token);

        // 获取token
        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN);
        intent.putExtra(ACTION_TOKEN, token);
        callBack(intent);

        String content = "belongId is:" + belongId + " Token is:" + token;
        Intent pushIntent = new Intent();
        pushIntent.setAction(ACTION_UPDATEUI);
        pushIntent.putExtra("log", content);
        callBack(pushIntent);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            //Receive a push pass message.
            String content = new String(msg, "UTF-8");
            Intent pushIntent = new Intent();
            pushIntent.setAction(ACTION_UPDATEUI);
            pushIntent.putExtra("log", "Receive a push pass message with the message:" + content);
            callBack(pushIntent);
        } catch (Exception e) {
            Intent pushIntent = new Intent();
            pushIntent.setAction(ACTION_UPDATEUI);
            pushIntent.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
            callBack(pushIntent);
        }

        // 若返回false，则SDK自动弹出通知栏消息;若返回true，则需要在此方法中编写代码。
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Intent pushIntent = new Intent();
        pushIntent.setAction(ACTION_UPDATEUI);

        int notifyId = 0;
        // Only opened and button-click events carry a notification to dismiss; a missing
        // pushNotifyId reads as 0 and skips the cancel.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            notifyId = extras.getInt("pushNotifyId", 0);

            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);

            }
        }
        pushIntent.putExtra("log", "Received event,notifyId:" + notifyId
                + " msg:" + extras.getString("pushMsg"));
        callBack(pushIntent);

        // super.onEvent runs after the listeners, so they see the event before the SDK's own
        // handling.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean state) {
        Intent pushIntent = new Intent();
        pushIntent.setAction(ACTION_UPDATEUI);
        pushIntent.putExtra("log", "The Push connection status is:" + state);
        callBack(pushIntent);
    }

    private static void callBack(Intent aIntent) {
        synchronized (CALLBACK_LOCK) {
            // Listeners run on the calling thread while the lock is held, so onReceive must not
            // register or unregister listeners: changing the list during iteration throws
            // ConcurrentModificationException.
            for (IPushCallback pushCallback : pushCallbacks) {
                if (pushCallback != null)
                    pushCallback.onReceive(aIntent);
            }
        }
    }

    public interface IPushCallback {
        void onReceive(Intent aIntent);
    }
}
