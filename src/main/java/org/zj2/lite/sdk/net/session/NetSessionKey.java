/*
 * Base for session keys, holding one immutable integer id.
 */
package org.zj2.lite.sdk.net.session;

public abstract class NetSessionKey {

    private final int key;

    public NetSessionKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

}
