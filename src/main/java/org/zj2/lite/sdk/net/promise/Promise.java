/*
 * A completion handle with a flag value, blocking waits and listeners.
 */
package org.zj2.lite.sdk.net.promise;

public interface Promise {
    Promise flag(Object value);

    <T> T flag();

    boolean isCompleted();

    Promise sync();

    Promise sync(long timeout);

    Promise addListener(PromiseListener listener);
}
