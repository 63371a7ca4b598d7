/*
 * Checks the promise types made by Promises: a signal promise that completes after a set number of
 * finish calls, result promises that keep their first outcome, and tasks that also serve as
 * futures. It also covers cancel waking a blocked sync, the any and all combinators, and the flag
 * slot. Completion is driven directly or from a second thread, and the assertions check states,
 * results and how often listeners ran.
 */
package org.zj2.lite.net.promise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PromiseTest {

    @Test
    void signalPromiseCompletesAfterCountFinishesAndRunsListenersOnce() throws Exception {
        // With a count of 2, the first finish leaves the promise incomplete, so sync(10) returns
        // after about 10 ms with isCompleted still false.
        SignalPromise promise = Promises.signalPromise(2);
        AtomicInteger runs = new AtomicInteger();
        promise.addListener(p -> runs.incrementAndGet());
        promise.finish();
        assertFalse(promise.sync(10).isCompleted());

        // The second finish comes from another thread, and sync() blocks until it lands.
        Thread finisher = new Thread(promise::finish);
        finisher.start();
        assertTrue(promise.sync().isCompleted());
        finisher.join();
        // A third finish after completion must not run the listener again, so runs stays at 1.
        promise.finish();
        assertEquals(1, runs.get());
        // A listener added after completion runs at once inside addListener, which raises runs to
        // 2.
        promise.addListener(p -> runs.incrementAndGet());
        assertEquals(2, runs.get());
    }

    @Test
    void resultPromiseKeepsTheFirstOutcome() {
        // The failure after success is ignored, because tryCompleted moves the state only from new
        // or running.
        ResultPromise<String> succeeded = Promises.<String>resultPromise().success("a").failure(new IllegalStateException());
        assertTrue(succeeded.isSuccess() && !succeeded.isFailure());
        assertEquals("a", succeeded.result());
        assertNull(succeeded.error());

        IllegalStateException error = new IllegalStateException();
        ResultPromise<String> failed = Promises.<String>resultPromise().failure(error).success("b");
        assertTrue(failed.isFailure() && !failed.isSuccess());
        assertSame(error, failed.error());
        assertNull(failed.result());
    }

    @Test
    void taskComputesItsResultAsAFuture() throws Exception {
        ResultPromiseTask<Integer> task = Promises.promiseTask(() -> 42);
        new Thread(task).start();
        // get blocks until the thread running the task has stored 42.
        assertEquals(42, task.get());
        assertTrue(task.isDone() && task.isSuccess());

        IllegalStateException error = new IllegalStateException();
        ResultPromiseTask<Object> failing = Promises.promiseTask((Runnable) () -> {
            throw error;
        });
        // run rethrows the task's own exception after marking the task failed. get then wraps that
        // exception in an ExecutionException.
        assertSame(error, assertThrows(IllegalStateException.class, failing::run));
        assertTrue(failing.isFailure());
        assertSame(error, assertThrows(ExecutionException.class, failing::get).getCause());

        AtomicBoolean ran = new AtomicBoolean();
        ResultPromiseTask<Object> cancelled = Promises.promiseTask(() -> ran.set(true));
        // Cancelling before run moves the state from new to cancelled, so the later run never
        // calls the body.
        assertTrue(cancelled.cancel(false));
        cancelled.run();
        assertFalse(ran.get());
        assertTrue(cancelled.isCancelled() && cancelled.isDone());

        // This task is never run, so the 10 ms get has to time out.
        assertThrows(TimeoutException.class, () -> Promises.promiseTask(() -> 1).get(10, TimeUnit.MILLISECONDS));
    }

    @Test
    void cancelWakesAWaitingSyncAndRunsEarlierListenersOnce() throws Exception {
        ResultPromiseTask<Integer> task = Promises.promiseTask(() -> 1);
        ResultPromiseTask<Integer> other = Promises.promiseTask(() -> 2);
        Promise all = Promises.allPromise(task, other);
        AtomicInteger runs = new AtomicInteger();
        task.addListener(p -> runs.incrementAndGet());
        CountDownLatch returned = new CountDownLatch(1);
        Thread waiter = new Thread(() -> {
            task.sync();
            returned.countDown();
        });
        waiter.start();
        // The loop spins until the waiter is parked in wait() inside sync, so only the notifyAll
        // done on cancel can release it.
        while (waiter.isAlive() && waiter.getState() != Thread.State.WAITING) {
            Thread.onSpinWait();
        }

        assertTrue(task.cancel(true) && task.cancel(false));
        assertTrue(returned.await(2, TimeUnit.SECONDS));
        assertEquals(1, runs.get());
        // all completes only once other finishes too; the cancelled task already counts as
        // completed.
        other.run();
        assertTrue(all.isCompleted());
    }

    @Test
    void anyCompletesOnTheFirstPromiseAndAllOnTheLast() {
        SignalPromise a = Promises.signalPromise();
        SignalPromise b = Promises.signalPromise();
        Promise any = Promises.anyPromise(a, b);
        Promise all = Promises.allPromise(a, b);
        // any completes on the first finish, while all still waits for b.
        a.finish();
        assertTrue(any.isCompleted());
        assertFalse(all.isCompleted());
        b.finish();
        assertTrue(all.isCompleted());
    }

    @Test
    void flagIsKeptOnThePromise() {
        assertEquals("tag", Promises.signalPromise().flag("tag").flag());
    }
}
