// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Unique ids for new rows. */
public final class ID {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000L);

    /** A long not handed out before in this run. */
    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
