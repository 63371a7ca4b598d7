/*
 * A promise that holds a result on success (state 200) or a Throwable on failure (state 400). Only
 * the first call to succeed at tryCompleted stores its value and runs completed(). Later calls
 * change nothing and still return this.
 */
package org.zj2.lite.sdk.net.promise;

public class ResultPromise<T> extends AbstractPromise {
    protected Object result;
    protected Throwable error;

    public final ResultPromise<T> success(){
        return success(null);
    }

    // 200: success state, 400: failure state
    public final ResultPromise<T> success(Object result){
        if(tryCompleted(200)) {
            // Set after the state change and before completed() runs.
            this.result = result;
            completed();
        }
        return this;
    }

    public final ResultPromise<T> failure(){
        return failure(null);
    }

    public final ResultPromise<T> failure(Throwable error){
        if(tryCompleted(400)) {
            this.error = error;
            completed();
        }
        return this;
    }

    public final boolean isSuccess(){
        return getState() == 200;
    }

    public final boolean isFailure(){
        return getState() == 400;
    }

    /**
     * Unchecked cast of the stored object, which stays null on failure.
     */
    public final T result(){
        return (T) result;
    }

    public final Throwable error(){
        return error;
    }
}
