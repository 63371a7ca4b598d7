/*
 * Receives session events from a group: connects, disconnects and incoming messages.
 */
package org.zj2.lite.net.session;

public interface NetSessionService {

    void onSessionConnected(NetSession session, boolean first);

    void onSessionDisconnected(NetSession session, boolean override);

    void onSessionMessage(NetSession session, Object message);

}
