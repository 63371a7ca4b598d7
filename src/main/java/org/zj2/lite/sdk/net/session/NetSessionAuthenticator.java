/*
 * Pairs a test of whether a connect request is handled with building its session info.
 */
package org.zj2.lite.sdk.net.session;

import org.zj2.lite.sdk.net.session.entity.NetConnectRequest;

public interface NetSessionAuthenticator {

    boolean accept(NetConnectRequest connectRequest);

    NetSessionInfo authenticate(NetConnectRequest connectRequest);

}
