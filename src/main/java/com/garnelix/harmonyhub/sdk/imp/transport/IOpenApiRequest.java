/*
 * Request or result exchanged over the transport: addresses, id, MIME type, error code and string,
 * body, parsed name-value pairs and status flags, plus a factory for a reply.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

public interface IOpenApiRequest
{
    public String getTo();

    public String getFrom();

    public IOpenApiRequest createOpenApiResult(String errorCode, String errorString, String body);

    public String getResponseAsString();

    public String getErrorCode();

    public String getErrorString();

    public String getMimeType();

    public NameValuePairs getNameValuePairs();

    public boolean getCompleted();

    public boolean getContinued();

    public boolean getFailed();

    public String getId();
}
