/*
 * Decides whether it handles a connect request, then builds the session info for that request.
 */
package org.zj2.lite.net.session;

import org.zj2.lite.net.session.entity.NetConnectRequest;

public interface NetSessionAuthenticator {
    boolean accept(NetConnectRequest request);

    NetSessionInfo authenticate(NetConnectRequest request);
}
