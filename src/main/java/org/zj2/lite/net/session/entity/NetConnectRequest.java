package org.zj2.lite.net.session.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Describes an incoming connection: request method, URI, both endpoints and string parameters.
 */
public class NetConnectRequest implements Serializable
{
	/**
	 * Changing this value breaks deserialization of previously serialized instances.
	 */
	private static final long serialVersionUID = 5135912290265553475L;
	private String method;
	private String uri;
	private String localAddress;
	/**
	 * Ports default to 0 until set; addresses and params default to null.
	 */
	private int localPort;
	private String remoteAddress;
	private int remotePort;
	/**
	 * The map is held as given by setParams; changes made by the caller show through.
	 */
	private Map<String, String> params;
	
	public NetConnectRequest()
	{
		
	}

	/**
	 * @return the method
	 */
	public String getMethod()
	{
		return method;
	}

	/**
	 * @return the uri
	 */
	public String getUri()
	{
		return uri;
	}

	/**
	 * @return the localAddress
	 */
	public String getLocalAddress()
	{
		return localAddress;
	}

	/**
	 * @return the localPort
	 */
	public int getLocalPort()
	{
		return localPort;
	}

	/**
	 * @return the remoteAddress
	 */
	public String getRemoteAddress()
	{
		return remoteAddress;
	}

	/**
	 * @return the remotePort
	 */
	public int getRemotePort()
	{
		return remotePort;
	}

	/**
	 * @return the params
	 */
	public Map<String, String> getParams()
	{
		return params;
	}

	/**
	 * @param method the method to set
	 */
	public void setMethod(final String method)
	{
		this.method = method;
	}

	/**
	 * @param uri the uri to set
	 */
	public void setUri(final String uri)
	{
		this.uri = uri;
	}

	/**
	 * @param localAddress the localAddress to set
	 */
	public void setLocalAddress(final String localAddress)
	{
		this.localAddress = localAddress;
	}

	/**
	 * @param localPort the localPort to set
	 */
	public void setLocalPort(final int localPort)
	{
		this.localPort = localPort;
	}

	/**
	 * @param remoteAddress the remoteAddress to set
	 */
	public void setRemoteAddress(final String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	/**
	 * @param remotePort the remotePort to set
	 */
	public void setRemotePort(final int remotePort)
	{
		this.remotePort = remotePort;
	}

	/**
	 * @param params the params to set
	 */
	public void setParams(final Map<String, String> params)
	{
		this.params = params;
	}
}
