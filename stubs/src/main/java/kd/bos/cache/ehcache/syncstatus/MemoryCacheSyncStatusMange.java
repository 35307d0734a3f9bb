// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.cache.ehcache.syncstatus;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives unique ids (time based, increasing) to name cached items.
 */
public final class MemoryCacheSyncStatusMange {

    private static final AtomicLong LAST = new AtomicLong();

    public static long getUid() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 1000));
    }
}
