/*
 * Contract for one badge implementation: executeBadge applies a count for a component, failing
 * with ShortcutBadgeException, and getSupportLaunchers names its supported launchers.
 */
package com.garleto.garleto.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * interface of badge operation
 */
public interface Badger {

    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();

}
