// Stand-in for the JPush Android SDK, which no registry serves and which needs native jcore libraries and a push server; alias and tags are kept in memory.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JPushInterface {
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    /** Nothing to start: there is no push server here. */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = tags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    /** The alias last set and not deleted, or null; for a run to read. */
    public static synchronized String getCurrentAlias() {
        return alias;
    }

    /** The tags last set; for a run to read. */
    public static synchronized Set<String> getCurrentTags() {
        return tags;
    }
}
