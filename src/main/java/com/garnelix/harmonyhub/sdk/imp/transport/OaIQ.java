/*
 * IQ packet carrying an oa child element with a MIME type, optional error code, error string and
 * access token, and a text body. Outgoing requests are built from sender, MIME type and body;
 * replies come from the reply constructor or createOpenApiResult, which swap the addresses and
 * keep the packet id; incoming packets come from the parser constructors. The error code sets
 * status: "200" is completed, "100" continued, anything else failed. The body's name-value pairs
 * are parsed once, on first request.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class OaIQ extends IQ implements IOpenApiRequest
{
    private String mMimeType;
    private String mErrorCode;
    private String mErrorString;
    private String mBody;
    private String mAccessToken;
    /**
     * Cache filled by the first getNameValuePairs call.
     */
    private NameValuePairs mPairs;
    /**
     * Stays -1 unless the packet was parsed with a connection id.
     */
    private int mConnectionId = -1;

    public OaIQ(String from, String messageId, String mimeType, String body)
    {
        setFrom(from);
        mMimeType = mimeType;
        mBody = body;
        setPacketID(messageId);
    }

    /**
     * This class sets no packet id here.
     */
    public OaIQ(String from, String mimeType, String body)
    {
        setFrom(from);
        mMimeType = mimeType;
        mBody = body;
    }

    /**
     * Builds a reply to the given packet: its from becomes this packet's to and its to becomes
     * this from, and the MIME type and packet id are copied so the reply matches the request.
     */
    public OaIQ(OaIQ response, String errorCode, String errorString, String body)
    {
        setTo(response.getFrom());
        setFrom(response.getTo());
        mMimeType = response.mMimeType;
        mErrorCode = errorCode;
        mErrorString = errorString;
        mBody = body;
        setPacketID(response.getPacketID());
    }

    /**
     * Example: mime "m", error code "200" and body "b", with no error string or token, give <oa
     * xmlns='connect.garnelix.com' mime='m' errorcode='200'>b</oa>; attribute values and body are
     * inserted unescaped.
     */
    @Override
    public String getChildElementXML()
    {
        StringBuilder b = new StringBuilder("<oa xmlns='connect.garnelix.com' mime='");
        b.append(mMimeType);
        b.append("'");

        if (mErrorCode != null)
        {
            b.append(" errorcode='");
            b.append(mErrorCode);
            b.append("'");
        }

        if (mErrorString != null)
        {
            b.append(" errorstring='");
            b.append(mErrorString);
            b.append("'");
        }

        if (mAccessToken != null)
        {
            b.append(" token='");
            b.append(mAccessToken);
            b.append("'");
        }
        b.append(">");

        return b.append(mBody).append("</oa>").toString();
    }

    public String getBody()
    {
        return mBody;
    }

    @Override
    public boolean getCompleted()
    {
        // The null check comes first, so a missing code gives false.
        return mErrorCode != null && mErrorCode.equals("200");
    }

    public int getConnectionId()
    {
        return mConnectionId;
    }

    @Override
    public boolean getContinued()
    {
        return mErrorCode != null && mErrorCode.equals("100");
    }

    @Override
    public String getErrorCode()
    {
        return mErrorCode;
    }

    @Override
    public String getErrorString()
    {
        return mErrorString;
    }

    @Override
    public boolean getFailed()
    {
        // Failed covers every code other than "200" and "100", including a null code.
        return (!getCompleted() && !getContinued());
    }

    @Override
    public IOpenApiRequest createOpenApiResult(String errorCode, String errorString, String body)
    {
        return new OaIQ(this, errorCode, errorString, body);
    }

    @Override
    public String getId()
    {
        return getPacketID();
    }

    @Override
    public String getMimeType()
    {
        return mMimeType;
    }

    public String getName()
    {
        return "oa";
    }

    @Override
    public NameValuePairs getNameValuePairs()
    {
        // Parsed from mBody on first use; later calls return the same map object, so changes made
        // to it are seen by every caller.
        if (mPairs != null)
        {
            return mPairs;
        }
        mPairs = NameValuePairs.obtainValueKeyPairs(mBody);
        return mPairs;
    }

    @Override
    public String getResponseAsString()
    {
        return mBody;
    }

    /**
     * Same as the parser constructor, but also records the connection the packet arrived on.
     */
    public OaIQ(XmlPullParser parser, int connectionId) {
      this(parser);
      this.mConnectionId = connectionId;
    }
    
    /**
     * Must be called with the parser on the oa start tag: the attributes are read there, then the
     * text of each event up to the matching end tag at the same depth is joined into the body.
     */
    public OaIQ(XmlPullParser parser) {
        mMimeType = parser.getAttributeValue(null, "mime");
        mErrorCode = parser.getAttributeValue(null, "errorcode");
        mErrorString = parser.getAttributeValue(null, "errorstring");
        StringBuilder b = new StringBuilder();
        int currentDepth = parser.getDepth();
        try
        {
            while ((parser.next() != XmlPullParser.END_TAG) || (parser.getDepth() != currentDepth))
            {
                b.append(parser.getText());
            }
            mBody = b.toString();
        }
        catch (Exception e)
        {
            // Any parsing failure is swallowed and the body becomes this marker, which has no '='
            // and so parses to an empty pair map.
            mBody = "PARSER ERROR";
        }
    }

    public void setAccessToken(String accessToken)
    {
        mAccessToken = accessToken;
    }

}
