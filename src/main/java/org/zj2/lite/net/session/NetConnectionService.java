/*
 * Lifecycle contract for a connection service: start it, and later destroy it.
 */
package org.zj2.lite.net.session;

import org.zj2.lite.Destroyable;

public interface NetConnectionService extends Destroyable {
    void start();

    @Override
    void destroy();
}
