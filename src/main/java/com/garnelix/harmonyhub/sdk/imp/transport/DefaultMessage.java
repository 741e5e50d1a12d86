/*
 * Mutable IMessage holding a name, URI and body as given; the setters can replace any of them
 * after construction.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

public class DefaultMessage implements IMessage
{
    /**
     * Package-private, so classes in this package can also read or write these fields directly.
     */
    String mName;
    String mUri;
    String mBody;

    public DefaultMessage(String name, String uri, String body)
    {
        mName = name;
        mUri = uri;
        mBody = body;
    }

    @Override
    public String getBody()
    {
        return mBody;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public String getUri()
    {
        return mUri;
    }

    public void setBody(String body)
    {
        mBody = body;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setUri(String uri)
    {
        mUri = uri;
    }

}
