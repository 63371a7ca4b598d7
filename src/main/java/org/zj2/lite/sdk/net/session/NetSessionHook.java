/*
 * Optional session callbacks: by default connect and message return true, disconnect does nothing.
 */
package org.zj2.lite.sdk.net.session;

public interface NetSessionHook {

    default boolean onConnected(NetSession session) {
        return true;
    }

    default void onDisconnected(NetSession session, boolean override) {
    }

    default boolean onMessage(NetSession session, boolean override) {
        return true;
    }

}
