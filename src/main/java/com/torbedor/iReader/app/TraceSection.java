/*
 * A pooled node for ColdLaunchTrace. obtain pops a recycled instance off a singly linked free
 * list, or allocates a new one when the list is empty. recycle clears the fields, then pushes the
 * node back only while fewer than ten are pooled. One lock guards the pool.
 */
package com.torbedor.iReader.app;

/**
 * One timed section of {@link ColdLaunchTrace}, taken from and given back to a small pool.
 */
public class TraceSection {
    private static final int MAX_POOL_SIZE = 10;
    private static final Object sPoolLock = new Object();
    private static TraceSection sPool;
    private static int sPoolSize;

    private TraceSection next;
    private String name;
    public long startTime;
    public TraceSection parent;
    public int depth;

    public static TraceSection obtain() {
        synchronized (sPoolLock) {
            if (sPool != null) {
                TraceSection section = sPool;
                sPool = section.next;
                section.next = null;
                sPoolSize--;
                return section;
            }
        }
        // Allocation happens outside the lock, which keeps the locked section short.
        return new TraceSection();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void recycle() {
        // Fields are cleared before the node joins the pool, so a reused section starts like a new
        // one. A caller must not touch a section after recycling it.
        name = null;
        startTime = 0;
        parent = null;
        depth = 0;
        synchronized (sPoolLock) {
            // Once the pool holds ten, an extra section is simply dropped.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
