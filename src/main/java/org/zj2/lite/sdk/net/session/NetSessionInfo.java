/*
 * Client id and namespace that identify a session within its group.
 */
package org.zj2.lite.sdk.net.session;

public interface NetSessionInfo {

    String getClientId();

    String getNamespace();

}
