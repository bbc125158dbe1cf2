/*
 * Static helper in which a null list counts as empty, so callers need no separate null check.
 */
package com.midavia.ehospital.im.util;

import java.util.List;

public final class MessageListUtils {
    private MessageListUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
