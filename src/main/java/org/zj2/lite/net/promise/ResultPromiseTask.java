/*
 * A Runnable Future whose outcome is recorded in the ResultPromise state. run executes the wrapped
 * Callable or Runnable once the state moves to running. It then calls success with the return
 * value, or failure with the thrown error. get blocks through sync and turns a failure into an
 * ExecutionException.
 */
package org.zj2.lite.net.promise;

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

    public ResultPromiseTask() {
        cmd = null;
        callable = null;
    }

    public ResultPromiseTask(Runnable cmd) {
        this.cmd = cmd;
        this.callable = null;
    }

    public ResultPromiseTask(Callable<T> callable) {
        this.cmd = null;
        this.callable = callable;
    }

    @Override
    @SneakyThrows
    public final void run() {
        // The body runs only if this caller's change to the running state succeeds; otherwise run
        // returns without doing anything.
        if (casState(STATE_RUNNING)) {
            try {
                T result = run0();
                success(result);
            } catch (Throwable error) {
                failure(error);
                // The error is rethrown after the promise fails, so the running thread still sees
                // it. SneakyThrows lets a checked Throwable pass through run's signature.
                throw error;
            }
        }
    }

    /**
     * A Runnable gives a null result. With neither a command nor a callable, the task succeeds
     * with null.
     */
    protected T run0() throws Throwable {
        if (cmd != null) {
            cmd.run();
        } else if (callable != null) {
            return callable.call();
        }

        return null;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancel succeeds only while the state can still move to canceled, and then completes the
        // promise; the interrupt flag is ignored.
        if (casState(STATE_CANCELED)) {
            completed();
            return true;
        }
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
        sync();

        if (isFailure()) {
            throw new ExecutionException(error());
        }

        return result();
    }

    @Override
    public final T get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
        // The timeout is converted to milliseconds. If the promise has still not completed after
        // the wait, a TimeoutException is thrown.
        sync(unit.toMillis(timeout));
        if (!isDone()) {
            throw new TimeoutException();
        }

        if (isFailure()) {
            throw new ExecutionException(error());
        }

        return result();
    }
}
