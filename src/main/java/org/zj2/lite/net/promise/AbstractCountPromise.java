/*
 * A promise that completes after a set number of count-downs. Only the decrement that takes the
 * count from 1 to 0 tries to complete it with state 200.
 */
package org.zj2.lite.net.promise;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class AbstractCountPromise extends AbstractPromise{
    private static final AtomicIntegerFieldUpdater<AbstractCountPromise> COUNT_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AbstractCountPromise.class, "count");
    private volatile int count;

    public AbstractCountPromise() {
        this(1);
    }

    public AbstractCountPromise(int count) {
        this.count = count;
    }

    protected void countDown() {
        if (reduceCount()) {
            if (tryCompleted(200)) {
                completed();
            }
        }
    }

    /**
     * This is a CAS loop that retries when another thread changed the count first. Once the count
     * is 0 or below, it returns false without changing anything. With a count of 3, the third call
     * sees 1 and returns true.
     */
    private boolean reduceCount() {
        int tmp;
        while ((tmp = count) > 0) {
            if (COUNT_UPDATER.compareAndSet(this, tmp, tmp - 1)) {
                return tmp == 1;
            }
        }

        return false;
    }
}
