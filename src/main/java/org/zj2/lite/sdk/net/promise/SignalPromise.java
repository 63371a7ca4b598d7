/*
 * A count promise that completes with state 200 once finish has been called the set number of
 * times, one by default.
 */
package org.zj2.lite.sdk.net.promise;

public class SignalPromise extends AbstractCountPromise {
    public SignalPromise(){
        super(1);
    }

    public SignalPromise(int count){
        super(count);
    }

    public SignalPromise finish(){
        this.countDown();
        return this;
    }
}
