/*
 * A count-down promise completed by hand: each finish call counts down once, and the last one
 * completes it.
 */
package org.zj2.lite.net.promise;

public class SignalPromise extends AbstractCountPromise {

    public SignalPromise() {
        super(1);
    }

    public SignalPromise(int count) {
        super(count);
    }

    public SignalPromise finish() {
        countDown();
        return this;
    }
}
