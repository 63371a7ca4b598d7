/*
 * Optional callbacks around a session's lifecycle. By default, connections and messages are
 * allowed and disconnects are ignored.
 */
package org.zj2.lite.net.session;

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
