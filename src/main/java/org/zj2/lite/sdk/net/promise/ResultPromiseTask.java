/*
 * Runs a Runnable or Callable and records its outcome in a ResultPromise, also serving as a
 * Future. run goes ahead only when casState(1) succeeds. cancel completes the promise when
 * casState(500) succeeds. Both get methods wait through sync and turn a failure into an
 * ExecutionException.
 */
package org.zj2.lite.sdk.net.promise;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

public class ResultPromiseTask<T> extends ResultPromise<T> implements Runnable, Future<T> {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_CANCELED = 500;

    private final Runnable cmd;
    private final Callable<T> callable;

    public ResultPromiseTask(){
        this.cmd = null;
        this.callable = null;
    }

    public ResultPromiseTask(Runnable cmd){
        this.cmd = cmd;
        this.callable = null;
    }

    public ResultPromiseTask(Callable<T> callable){
        this.cmd = null;
        this.callable = callable;
    }

    @Override
    @SneakyThrows
    public final void run() {
        if(casState(STATE_RUNNING)) {
            try {
                T result = run0();
                this.success(result);
            }catch (Throwable error){
                this.failure(error);
                throw error;
            }
        }
    }

    /**
     * The Runnable takes precedence; with neither set, as after the no-argument constructor, the
     * result is null.
     */
    protected T run0() throws Throwable {
        if(cmd != null){
            cmd.run();
            return null;
        }
        if(callable != null){
            return callable.call();
        }

        return null;
    }

    /**
     * A state change to 500 that completes the promise; a running body is never interrupted and
     * the flag is ignored.
     */
    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if(casState(STATE_CANCELED)) {
            completed();
            return true;
        }
        // An already cancelled task still reports true; a failed CAS in any other state reports
        // false.
        return getState() == STATE_CANCELED;
    }

    @Override
    public final boolean isCancelled() {
        return getState() == STATE_CANCELED;
    }

    @Override
    public final boolean isDone() {
        return isCompleted();
    }

    @Override
    public final T get() throws ExecutionException {
        this.sync();

        if(this.isFailure()){
            throw new ExecutionException(this.error());
        }

        return this.result();
    }

    @Override
    public final T get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
        // toMillis truncates, so 500 microseconds becomes 0; completion, not the return of sync,
        // decides whether TimeoutException is thrown.
        this.sync(unit.toMillis(timeout));
        if(!this.isDone()){
            throw new TimeoutException();
        }

        if(this.isFailure()){
            throw new ExecutionException(this.error());
        }

        return this.result();
    }
}
