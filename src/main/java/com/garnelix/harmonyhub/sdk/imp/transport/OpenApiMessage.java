/*
 * Outgoing oa message made of a path, kept as the MIME type, and an ordered list of query
 * parameters. It is built either by parsing a full URI or from one or two given pairs, and getBody
 * turns it back into path?query form with UTF-8 URL encoding.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

import android.util.Xml;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OpenApiMessage implements IMessage
{
    List<NameValuePair> mNameValuePairs;
    String mMimeType;

    /**
     * The URI's path becomes the MIME type and its query string is decoded into pairs; a malformed
     * URI rethrows URISyntaxException unchecked through sneakyThrow.
     */
    public OpenApiMessage(String uri)
    {
        try
        {
            URI openApiUri = new URI(uri);
            mMimeType = openApiUri.getPath();
            mNameValuePairs = URLEncodedUtils.parse(openApiUri, Xml.Encoding.UTF_8.toString());
        }
        catch (URISyntaxException e)
        {
            throw sneakyThrow(e);
        }
    }

    public OpenApiMessage(String uri, String name, String value)
    {
        mMimeType = uri;
        mNameValuePairs = new ArrayList<NameValuePair>();
        mNameValuePairs.add(new BasicNameValuePair(name, value));
    }

    public OpenApiMessage(String uri, String name, String value, String name2, String value2)
    {
        mMimeType = uri;
        mNameValuePairs = new ArrayList<NameValuePair>();
        mNameValuePairs.add(new BasicNameValuePair(name, value));
        mNameValuePairs.add(new BasicNameValuePair(name2, value2));
    }

    @Override
    public String getBody()
    {
        // Example: path "/a" with pairs x to "1 2" and y to "b" gives "/a?x=1+2&y=b"; an empty
        // list still leaves a trailing '?'.
        return mMimeType + "?" + URLEncodedUtils.format(mNameValuePairs, Xml.Encoding.UTF_8.toString());
    }

    public String getMimeType()
    {
        return mMimeType;
    }

    @Override
    public String getName()
    {
        return "oa";
    }

    @Override
    public String getUri()
    {
        // Returns the same path as getMimeType.
        return mMimeType;
    }

    /**
     * Returns the value of the first pair with this name, or null if none matches.
     */
    public String getValue(String name)
    {
        for (NameValuePair pair : mNameValuePairs)
        {
            if (pair.getName().equals(name))
            {
                return pair.getValue();
            }
        }
        return null;
    }

    public void setParameter(String name, String value)
    {
       // Appends rather than replaces, so after repeating a name getValue still returns the
       // earlier value.
       mNameValuePairs.add(new BasicNameValuePair(name, value));
    }

    // rethrows the checked exception unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
