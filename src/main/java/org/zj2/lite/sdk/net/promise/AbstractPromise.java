package org.zj2.lite.sdk.net.promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import lombok.SneakyThrows;

/**
 * State machine shared by the promises: state 0 is new, 1 running, and 200 (success), 400
 * (failure) and 500 (cancelled) are final. A subclass that wins tryCompleted calls completed(),
 * which wakes the sync() waiters and runs each listener once.
 */
public abstract class AbstractPromise implements Promise {
    /**
     * The updater compare-and-sets the field in place. The field must stay a volatile int named
     * "state".
     */
    private static final AtomicIntegerFieldUpdater<AbstractPromise> STATE_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(AbstractPromise.class, "state");
    private volatile int state;
    private volatile Object flag;
    /**
     * Guarded by this promise's monitor. It is drained once, by completed().
     */
    private final List<PromiseListener> listeners = new ArrayList<>();

    @Override
    public Promise flag(Object flag) {
        this.flag = flag;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T flag() {
        return (T) flag;
    }

    protected final int getState() {
        return state;
    }

    /**
     * Moves the state from 0 only.
     */
    protected final boolean casState(int newState) {
        return STATE_UPDATER.compareAndSet(this, 0, newState);
    }

    /**
     * Moves the state to newState from 0 or running; only the first call wins.
     */
    protected final boolean tryCompleted(int newState) {
        int s;
        // Retries when a concurrent move from 0 to running lands between the read and the CAS.
        // Once a final state is seen, the call loses.
        while ((s = state) == 0 || s == ResultPromiseTask.STATE_RUNNING) {
            if (STATE_UPDATER.compareAndSet(this, s, newState)) {
                return true;
            }
        }
        return false;
    }

    protected final void completed() {
        List<PromiseListener> toRun;
        synchronized (this) {
            // Notifies under the same lock that sync() waits on. The state is already final here,
            // so a woken waiter's recheck passes.
            notifyAll();
            // The list is copied and cleared under the lock and run outside it. Each listener runs
            // once, and a listener that calls back into this promise does not hold the lock.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (PromiseListener listener : toRun) {
            listener.onCompleted(this);
        }
    }

    @Override
    public boolean isCompleted() {
        int s = state;
        return s == 200 || s == 400 || s == ResultPromiseTask.STATE_CANCELED;
    }

    @Override
    @SneakyThrows
    public Promise sync() {
        synchronized (this) {
            while (!isCompleted()) {
                wait();
            }
        }
        return this;
    }

    /**
     * Waits at most timeout milliseconds.
     */
    @Override
    @SneakyThrows
    public Promise sync(long timeout) {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeout);
        synchronized (this) {
            long remain;
            // toMillis truncates, so less than 1 ms left ends the loop. A timeout of zero or less
            // returns without waiting, which keeps wait(0) from waiting forever.
            while (!isCompleted() && (remain = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())) > 0) {
                wait(remain);
            }
        }
        return this;
    }

    /**
     * A listener added after completion runs at once.
     */
    @Override
    public Promise addListener(PromiseListener listener) {
        synchronized (this) {
            // The check and the add share completed()'s lock. A listener is therefore either
            // drained there or sees completion and runs below, never both and never neither.
            if (!isCompleted()) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onCompleted(this);
        return this;
    }
}
