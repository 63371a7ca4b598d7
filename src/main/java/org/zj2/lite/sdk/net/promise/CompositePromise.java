/*
 * Combines child promises into one. In any mode the count is 1, so the first child to complete
 * finishes it. Otherwise it needs one completion per child, counted through a single shared
 * listener.
 */
package org.zj2.lite.sdk.net.promise;

public class CompositePromise extends AbstractCountPromise {
    private final Promise[] promises;
    private final boolean any;

    public CompositePromise(boolean any, Promise... promises) {
        super(any ? 1 : promises.length);

        this.promises = promises;
        this.any = any;

        CombinePromiseListener listener = new CombinePromiseListener(this);
        for (Promise promise : promises) {
            promise.addListener(listener);
        }
    }

    public Promise[] getPromises() {
        return promises;
    }

    public boolean isAny() {
        return any;
    }

    private static class CombinePromiseListener implements PromiseListener {
        private final CompositePromise composite;

        private CombinePromiseListener(CompositePromise composite) {
            this.composite = composite;
        }

        /**
         * Any completion of a child counts, whatever its outcome.
         */
        @Override
        public void onCompleted(Promise promise) {
            composite.countDown();
        }
    }
}
