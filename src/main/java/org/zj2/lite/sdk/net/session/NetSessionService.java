/*
 * Session events; NetSessionGroup reports connects with firstConnect and replaced sessions with
 * reconnect true.
 */
package org.zj2.lite.sdk.net.session;

public interface NetSessionService {

    void onSessionConnected(NetSession session, boolean firstConnect);

    void onSessionDisconnected(NetSession session, boolean reconnect);

    void onSessionMessage(NetSession session, Object msg);

}
