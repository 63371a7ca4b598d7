/*
 * Static factories for the promise types. They cover signal promises counted down by finish calls,
 * result promises, tasks that wrap a Runnable or Callable, and composites that complete on the
 * first of the given promises or on all of them.
 */
package org.zj2.lite.sdk.net.promise;

import java.util.concurrent.Callable;

public class Promises {

    public static SignalPromise signalPromise(){
        return new SignalPromise();
    }

    public static SignalPromise signalPromise(int count){
        return new SignalPromise(count);
    }

    public static <T> ResultPromise<T> resultPromise(){
        return new ResultPromise<>();
    }

    /**
     * With the Runnable form the task's result is always null.
     */
    public static <T> ResultPromiseTask<T> promiseTask(Runnable cmd) {
        return new ResultPromiseTask<>(cmd);
    }

    public static <T> ResultPromiseTask<T> promiseTask(Callable<T> callable) {
        return new ResultPromiseTask<>(callable);
    }

    public static Promise anyPromise(Promise... promises){
        return new CompositePromise(true, promises);
    }

    public static Promise allPromise(Promise... promises){
        return new CompositePromise(false, promises);
    }
}
