package com.garleto.garleto.shortcutbadger.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Helper to encapsulate broadcast-related operations.
 */
public class BroadcastHelper {

  /**
   * Helper method for resolving if we can resolve broadcast with specific intent.
   *
   * @param context {@link Context} to be used.
   * @param intent {@link Intent} to be resolved
   * @return Is broadcastable
   */
  public static boolean canResolveBroadcast(Context context, Intent intent) {
    PackageManager packageManager = context.getPackageManager();
    // Flags 0 adds no match filters. Returns true only when at least one receiver would get this
    // intent, and a null result counts as none.
    List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
    return receivers != null && receivers.size() > 0;
  }
}
