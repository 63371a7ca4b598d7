/*
 * Carries the details of an incoming connection, namely method, uri, local and remote address and
 * port, and string parameters, as a mutable serializable bean that NetSessionGroup passes to each
 * authenticator.
 */
package org.zj2.lite.sdk.net.session.entity;

import java.io.Serializable;
import java.util.Map;

public class NetConnectRequest implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across class changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 5135912290265553475L;

    private String method;

    private String uri;

    private String localAddress;

    private int localPort;

    private String remoteAddress;

    private int remotePort;

    private Map<String, String> params;

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this request; it stays null
     * until setParams is called.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public void setLocalAddress(final String localAddress) {
        this.localAddress = localAddress;
    }

    public void setLocalPort(final int localPort) {
        this.localPort = localPort;
    }

    public void setRemoteAddress(final String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public void setRemotePort(final int remotePort) {
        this.remotePort = remotePort;
    }

    public void setParams(final Map<String, String> params) {
        this.params = params;
    }

}
