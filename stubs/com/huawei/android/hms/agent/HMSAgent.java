package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * Stands in for the Huawei HMS Agent (com.huawei.android.hms.agent.HMSAgent), which is not served
 * as a jar. Only the members the app calls. There are no HMS services here: connect and getToken
 * report a failure code, later on the main thread.
 */
public class HMSAgent {
    /** Failure code reported when HMS is not available. */
    public static final int RESULT_NO_HMS = -1005;

    public static void init(Application app) {
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(RESULT_NO_HMS);
            }
        });
    }

    public static class Push {
        public static void getToken(final GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(RESULT_NO_HMS);
                }
            });
        }
    }
}
