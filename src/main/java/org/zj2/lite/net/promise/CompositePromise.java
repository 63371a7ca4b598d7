/*
 * Combines several promises into one by attaching a single shared listener to each of them, and
 * every completion counts this promise down. In any-mode the count is 1, so the first completion
 * finishes it. Otherwise the count equals the number of promises, so three promises need three
 * completions.
 */
package org.zj2.lite.net.promise;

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

        @Override
        public void onCompleted(Promise promise) {
            composite.countDown();
        }
    }
}
