/*
 * Checked exception with a message, declared by Badger.executeBadge for badge failures.
 */
package com.neusoft.snap.utils.badge;

/**
 * 添加角标提示时产生的异常
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
