/*
 * Completes a promise with state 200 after a set number of countDown calls. A lock-free
 * compare-and-set counter lets only the caller that moves the count from 1 to 0 try to complete
 * it.
 */
package org.zj2.lite.sdk.net.promise;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class AbstractCountPromise extends AbstractPromise {
    private static final AtomicIntegerFieldUpdater<AbstractCountPromise> COUNT_UPDATER = AtomicIntegerFieldUpdater.newUpdater(AbstractCountPromise.class, "count");

    private volatile int count;

    public AbstractCountPromise(){
        this(1);
    }

    public AbstractCountPromise(int count){
        this.count = count;
    }

    protected void countDown(){
        // 200: success state
        if (reduceCount() && tryCompleted(200)) {
            completed();
        }
    }

    /**
     * Retries until a CAS lands and is true only for the step from 1 to 0; calls made at zero, or
     * with a start count of 0 or less, return false.
     */
    private boolean reduceCount(){
        int tmp;
        while ((tmp = count) > 0) {
            if(COUNT_UPDATER.compareAndSet(this, tmp, tmp - 1)) {
                return tmp == 1;
            }
        }

        return false;
    }
}
