/*
 * Group key whose integer id the caller supplies, unlike attribute keys.
 */
package org.zj2.lite.sdk.net.session;

public final class NetSessionGroupKey extends NetSessionKey {

    public NetSessionGroupKey(int key) {
        super(key);
    }

}
