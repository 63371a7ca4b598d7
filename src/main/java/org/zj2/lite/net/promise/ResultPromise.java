/*
 * A promise carrying either a result (state 200) or an error (state 400). Only the first call to
 * success or failure takes effect, because each must pass tryCompleted first. The value is stored
 * after that check and before completed() runs.
 */
package org.zj2.lite.net.promise;

public class ResultPromise<T> extends AbstractPromise {
    protected Object result;
    protected Throwable error;

    public final ResultPromise<T> success() {
        return success(null);
    }

    public final ResultPromise<T> success(Object result) {
        if (tryCompleted(200)) {
            this.result = result;
            completed();
        }
        return this;
    }

    public final ResultPromise<T> failure() {
        return failure(null);
    }

    public final ResultPromise<T> failure(Throwable error) {
        if (tryCompleted(400)) {
            this.error = error;
            completed();
        }
        return this;
    }

    public final boolean isSuccess() {
        return getState() == 200;
    }

    public final boolean isFailure() {
        return getState() == 400;
    }

    /**
     * This is an unchecked cast of whatever object was passed to success.
     */
    public final T result() {
        return (T) result;
    }

    public final Throwable error() {
        return error;
    }
}
