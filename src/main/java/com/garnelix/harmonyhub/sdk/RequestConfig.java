/*
 * Options for one request. clone copies all three fields into a new instance, so a copy can be
 * changed without touching the original.
 */
package com.garnelix.harmonyhub.sdk;

public class RequestConfig implements Cloneable
{
	/**
	 * Indicates a request for which no result is expected.
	 */
	public boolean expectNoResult = false;
	
	public boolean chainRequest = false;
	public long requestTimeout;
	
	@Override
	public Object clone()
	{
		RequestConfig cloned = new RequestConfig();
		cloned.requestTimeout = this.requestTimeout;
		cloned.expectNoResult = this.expectNoResult;
		cloned.chainRequest = this.chainRequest;
		return cloned;
	}
}
