/*
 * Static factories for the promise types. anyPromise completes when the first of its inputs
 * completes, and allPromise completes after every input has. promiseTask wraps a Runnable or
 * Callable in a task that records its outcome when it runs.
 */
package org.zj2.lite.net.promise;

import java.util.concurrent.Callable;

public class Promises {

    public static SignalPromise signalPromise() {
        return new SignalPromise();
    }

    public static SignalPromise signalPromise(int count) {
        return new SignalPromise(count);
    }

    public static <T> ResultPromise<T> resultPromise() {
        return new ResultPromise<>();
    }

    public static <T> ResultPromiseTask<T> promiseTask(Runnable cmd) {
        return new ResultPromiseTask<>(cmd);
    }

    public static <T> ResultPromiseTask<T> promiseTask(Callable<T> callable) {
        return new ResultPromiseTask<>(callable);
    }

    public static Promise anyPromise(Promise... promises) {
        return new CompositePromise(true, promises);
    }

    public static Promise allPromise(Promise... promises) {
        return new CompositePromise(false, promises);
    }
}
