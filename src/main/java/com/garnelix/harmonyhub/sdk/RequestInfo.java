/*
 * Pairs a request with its callback and options. Both constructors start reuseCount at 1 and
 * requestStartTime at 0; other code sets these public fields directly.
 */
package com.garnelix.harmonyhub.sdk;

/**
 * Holds a request together with its callback and configuration.
 */
public class RequestInfo
{
	public IRequestCallback requestObserver;
	public Request request;
	public int reuseCount;
	public RequestConfig requestConfig;
	public long requestStartTime;
	
	public RequestInfo()
	{
		requestObserver = null;
		request = null;
		requestConfig = null;
		requestStartTime = 0;
		reuseCount = 1;
	}
	
	public RequestInfo(IRequestCallback requestObserver, Request request,
			RequestConfig rqCfg)
	{
		this.requestObserver = requestObserver;
		this.request = request;
		this.requestConfig = rqCfg;
		requestStartTime = 0;
		reuseCount = 1;
	}
}
