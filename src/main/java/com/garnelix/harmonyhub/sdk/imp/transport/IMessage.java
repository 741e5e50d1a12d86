/*
 * Read-only view of an outgoing message as a name, a URI and a body string.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

public interface IMessage
{
    public String getBody();

    public String getName();

    public String getUri();
}
