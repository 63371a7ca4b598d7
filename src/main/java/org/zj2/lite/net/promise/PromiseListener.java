/*
 * A callback that receives a promise once it has completed.
 */
package org.zj2.lite.net.promise;

public interface PromiseListener {
    void onCompleted(Promise promise);
}
