/*
 * Common contract for asynchronous results: a completion check, blocking waits, listeners and an
 * attached flag.
 */
package org.zj2.lite.net.promise;

public interface Promise {

    Promise flag(Object flag);

    <T> T flag();

    boolean isCompleted();

    Promise sync();

    Promise sync(long timeout);

    Promise addListener(PromiseListener listener);
}
