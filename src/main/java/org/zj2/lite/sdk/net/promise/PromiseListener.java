/*
 * A callback that receives the promise once it completes.
 */
package org.zj2.lite.sdk.net.promise;

public interface PromiseListener {
    void onCompleted(Promise promise);
}
