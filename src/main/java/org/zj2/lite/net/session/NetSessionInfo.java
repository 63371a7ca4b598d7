/*
 * The identity of an authenticated session: its client id and its namespace.
 */
package org.zj2.lite.net.session;

public interface NetSessionInfo {
    String getClientId();

    String getNamespace();
}
