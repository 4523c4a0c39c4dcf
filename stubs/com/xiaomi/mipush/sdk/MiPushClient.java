package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stands in for Xiaomi's MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient), which is not served as a
 * jar. Only the member the app calls. There is no Xiaomi push service here, so no token arrives.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appID, String appKey) {
    }
}
