/*
 * applyNotification picks one of two paths by Build.MANUFACTURER. On a Xiaomi device it sets the
 * count on the Notification object through reflection, so the badge only takes effect once the
 * caller posts that notification; on other devices it finds the app's launch activity and sends a
 * badge broadcast naming it. Failures in either path are logged at debug level and returned as
 * false.
 */
package com.garleto.garleto.shortcutbadger;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.garleto.garleto.shortcutbadger.util.BroadcastHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Sets the launcher icon badge. On Xiaomi the count rides on the notification itself (its
 * extraNotification message count); elsewhere the launcher badge broadcast is sent.
 */
public final class ShortcutBadger {
    private static final String LOG_TAG = "ShortcutBadger";

    private ShortcutBadger() {
    }

    /**
     * Call before the notification is posted. Returns false when no badge could be set.
     */
    public static boolean applyNotification(Context context, Notification notification, int badgeCount) {
        // The match ignores case, so "xiaomi" also takes this path; a null manufacturer falls
        // through to the broadcast path.
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return applyXiaomiNotification(notification, badgeCount);
        }
        ComponentName component = getLauncherComponent(context);
        if (component == null) {
            return false;
        }
        try {
            new DefaultBadger().executeBadge(context, component, badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            Log.d(LOG_TAG, "Unable to execute badge", e);
            return false;
        }
    }

    private static boolean applyXiaomiNotification(Notification notification, int badgeCount) {
        try {
            // Any reflection failure here (no such field or method, a null extraNotification,
            // denied access) is caught below and ends as false.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeCount);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "Unable to set the Xiaomi message count", e);
            return false;
        }
    }

    private static ComponentName getLauncherComponent(Context context) {
        // A package with no launch intent gives null, which applyNotification turns into false.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launchIntent != null ? launchIntent.getComponent() : null;
    }

    /**
     * The badge broadcast that several launchers listen for.
     */
    static class DefaultBadger implements Badger {
        private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
        private static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
        private static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
        private static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

        @Override
        public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
            Intent intent = new Intent(INTENT_ACTION);
            intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
            intent.putExtra(INTENT_EXTRA_PACKAGENAME, componentName.getPackageName());
            intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, componentName.getClassName());
            // Sending is refused when nothing resolves the intent; the exception is how
            // applyNotification learns that the badge was not set.
            if (!BroadcastHelper.canResolveBroadcast(context, intent)) {
                throw new ShortcutBadgeException("No launcher receives " + INTENT_ACTION);
            }
            context.sendBroadcast(intent);
        }

        @Override
        public List<String> getSupportLaunchers() {
            // Launcher package names this badger declares support for; executeBadge itself does
            // not check them.
            return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher");
        }
    }
}
