/*
 * Base for integer-valued keys that index groups and session attributes.
 */
package org.zj2.lite.net.session;

public abstract class NetSessionKey {
    private final int key;

    public NetSessionKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
