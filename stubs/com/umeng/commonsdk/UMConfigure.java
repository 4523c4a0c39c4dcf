package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stands in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure), which is not served as a jar.
 * Only the members the app calls.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
