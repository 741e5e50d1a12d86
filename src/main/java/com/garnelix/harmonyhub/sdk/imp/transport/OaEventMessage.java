/*
 * Outgoing packet that serializes to a message element addressed from getFrom() to getTo(),
 * wrapping an event element with the given type attribute and optional body. Type and body go into
 * the XML unescaped, so the body must already be valid XML content.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

import org.jivesoftware.smack.packet.Packet;

public class OaEventMessage extends Packet
{
    private String mType;
    private String mBody;

    public OaEventMessage(String type, String body)
    {
        mType = type;
        mBody = body;
    }

    public OaEventMessage(String type)
    {
        mType = type;
    }

    @Override
    public String toXML()
    {
        StringBuilder b = new StringBuilder("<message from='");
        b.append(getFrom());
        b.append("' to='");
        b.append(getTo());
        b.append("'><event xmlns='connect.garnelix.com' type='");

        b.append(mType);
        b.append("'>");
        // With no body the event is written empty, as <event ... type='t'></event>.
        if (mBody != null)
        {
            b.append(mBody);
        }
        b.append("</event></message>");
        return b.toString();
    }

    public String getType()
    {
        return mType;
    }
}
