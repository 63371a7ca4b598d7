/*
 * An integer key that picks a group's slot in the shared group registry.
 */
package org.zj2.lite.net.session;

public final class NetSessionGroupKey extends NetSessionKey {

    public NetSessionGroupKey(int key) {
        super(key);
    }
}
