package com.garleto.garleto.shortcutbadger;

/**
 * Thrown when setting the shortcut badge fails.
 */
public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public ShortcutBadgeException(String msg, Exception e) {
        super(msg, e);
    }
}
