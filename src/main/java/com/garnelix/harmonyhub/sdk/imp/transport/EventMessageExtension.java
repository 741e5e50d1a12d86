/*
 * Reads an incoming event element from a pull parser positioned on its start tag: it takes the
 * type attribute, then walks the content, skipping nested child elements whole and keeping the
 * text, until the element's own closing tag. The fixed element name and namespace tell the packet
 * layer which elements this extension handles.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventMessageExtension implements PacketExtension
{
    private String mBody;
    private String mType;

    public EventMessageExtension(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        mType = parser.getAttributeValue(null, "type");

        // Because skipTag consumes each nested element through its matching end tag, the first
        // END_TAG reached here is the event element's own close.
        while (true)
        {
            parser.next();

            if (parser.getEventType() == XmlPullParser.END_TAG)
            {
                break;
            }

            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                {
                    skipTag(parser);
                    break;
                }
                case XmlPullParser.TEXT:
                case XmlPullParser.CDSECT:
                {
                    // Each text or CDATA event overwrites the previous one, so only the last piece
                    // of text is kept.
                    mBody = parser.getText();
                    break;
                }
            }
        }
    }

    /**
     * Must be called on a START_TAG; it advances until an END_TAG at that same depth, which is the
     * matching close.
     */
    private void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        int currentDepth = parser.getDepth();

        while ((parser.next() != XmlPullParser.END_TAG) || (parser.getDepth() != currentDepth))
        {
            // do nothing;
        }
    }

    public String getBody()
    {
        return mBody;
    }

    @Override
    public String getElementName()
    {
        return "event";
    }

    @Override
    public String getNamespace()
    {
        return "connect.garnelix.com";
    }

    public String getType()
    {
        return mType;
    }

    @Override
    public String toXML()
    {
        return null;
    }

}
