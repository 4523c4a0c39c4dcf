package cn.jpush.android.api;

import android.content.Context;

/**
 * Stands in for JPush's Android SDK (cn.jpush.android.api.JPushInterface), which is not served as a
 * jar. Only the members the app calls. There is no JPush service here, so no registration ID is made.
 */
public class JPushInterface {
    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }
}
