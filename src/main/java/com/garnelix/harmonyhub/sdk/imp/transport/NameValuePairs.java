/*
 * String map that parses and prints a compact key=value:key=value text form. The one-argument
 * parser scans character by character in key or value mode, reading '==' and '::' inside a value
 * as a literal '=' or ':'; toString writes that same escaping, so for keys free of '=' and ':' its
 * output parses back to an equal map. The two-argument parser has no escapes; instead, for a key
 * named resource or uri, a ':' ends the value only right after a '}'. Both return an empty map for
 * null input, and a repeated key keeps its last value.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

import java.util.HashMap;

public class NameValuePairs extends HashMap<String, String>
{
    private static final long serialVersionUID = -1766763398950481673L;

    /**
     * KEY_MODE collects key characters until the first '='; VALUE_MODE collects the value until an
     * unescaped ':'.
     */
    static private final int KEY_MODE = 0;
    static private final int VALUE_MODE = 1;

    /**
     * Example: "a=x::y:b=1" gives a to "x:y" (the '::' adds one ':' and the index skips its second
     * character) and b to "1", the last pair stored after the loop.
     */
    static public NameValuePairs obtainValueKeyPairs(String pairs)
    {
        NameValuePairs nameValues = new NameValuePairs();
        if (pairs == null)
        {
            return nameValues;
        }

        int index;
        int mode = KEY_MODE;

        String name = "";
        String value = "";

        for (index = 0; index < pairs.length(); index++)
        {
            char ch = pairs.charAt(index);
            // Lookahead character; at the last position it is a placeholder matching neither '='
            // nor ':', so no escape pair can start there.
            char ch_next = 0x20;
            if ((index + 1) < pairs.length())
            {
                ch_next = pairs.charAt(index + 1);
            }

            switch (mode)
            {
                case KEY_MODE:
                {
                    // Any '=' in key mode ends the key, so keys cannot contain '=' in this form.
                    if (ch == '=')
                    {
                        mode = VALUE_MODE;
                    }
                    else
                    {
                        name += ch;
                    }
                    break;
                }
                case VALUE_MODE:
                {
                    if (ch == '=' && ch_next == '=')
                    {
                        value += ch;
                        // Skips the second character of the escaped pair.
                        index++;
                    }
                    else if (ch == ':' && ch_next == ':')
                    {
                        value += ch;
                        index++;
                    }
                    else if (ch == ':' && (index + 1) < pairs.length())
                    {
                        nameValues.put(name, value);
                        name = "";
                        value = "";
                        mode = KEY_MODE;
                    }
                    else
                    {
                        value += ch;
                    }
                    break;
                }
            }
        }

        // Stores the final pair; text ending in key mode, such as "a=1:b", drops the trailing key.
        if (mode == VALUE_MODE)
        {
            nameValues.put(name, value);
            name = "";
            value = "";
        }

        return nameValues;
    }

    /**
     * Example: "resource=/a/{id}:b=1" gives resource to "/a/{id}" and b to "1", while "uri=x:y"
     * keeps "x:y" whole; '=' inside a value is kept unchanged.
     */
    static public NameValuePairs obtainValueKeyPairs(String pairs, boolean http)
    {
        NameValuePairs nameValues = new NameValuePairs();
        if (pairs == null)
        {
            return nameValues;
        }

        StringBuilder nameB = new StringBuilder();
        StringBuilder valueB = new StringBuilder();

        int mode = KEY_MODE;
        // Previous character, checked only to see whether a ':' follows a '}'.
        char last = ' ';
        int index = 0;
        while (index < pairs.length())
        {
            char ch = pairs.charAt(index);

            switch (mode)
            {
                case KEY_MODE:
                {
                    if (ch == '=')
                    {
                        mode = VALUE_MODE;
                    }
                    else
                    {
                        nameB.append(ch);
                    }
                    break;
                }
                case VALUE_MODE:
                {
                    if (ch == ':')
                    {
                        if ("resource".equals(nameB.toString()) || "uri".equals(nameB.toString()))
                        {
                            // For resource and uri keys, any ':' not directly after '}' stays in
                            // the value, so colons inside such a value survive.
                            if (last == '}')
                            {
                                nameValues.put(nameB.toString(), valueB.toString());
                                nameB = new StringBuilder();
                                valueB = new StringBuilder();
                                mode = KEY_MODE;
                            }
                            else
                            {
                                valueB.append(ch);
                            }
                        }
                        else
                        {
                            nameValues.put(nameB.toString(), valueB.toString());
                            nameB = new StringBuilder();
                            valueB = new StringBuilder();
                            mode = KEY_MODE;
                        }
                    }
                    else
                    {
                        valueB.append(ch);
                    }
                    break;
                }
            }

            last = ch;
            index++;
        }

        // Stores the final pair; a trailing key without '=' is dropped.
        if (mode == VALUE_MODE)
        {
            nameValues.put(nameB.toString(), valueB.toString());
            nameB = new StringBuilder();
            valueB = new StringBuilder();
        }

        return nameValues;
    }

    public NameValuePairs()
    {
    }

    public NameValuePairs(String key, String value)
    {
        put(key, value);
    }

    /**
     * Same as put, but returns this so calls can be chained.
     */
    public NameValuePairs add(String key, String value)
    {
        put(key, value);
        return this;
    }

    /**
     * True only when the key is present and its stored value equals the given one.
     */
    public boolean containsPair(String key, String value)
    {
        return containsKey(key) && get(key).equals(value);
    }

    @Override
    public String toString()
    {
        // Pairs come out in HashMap iteration order, which is not fixed; keys are written as-is,
        // while values get '=' and ':' doubled to match the one-argument parser.
        boolean first = true;
        StringBuilder b = new StringBuilder();
        for (String key : keySet())
        {
            if (!first)
            {
                b.append(":");
            }
            else
            {
                first = false;
            }
            b.append(key);
            b.append("=");
            b.append(get(key).replace("=", "==").replace(":", "::"));
        }
        return b.toString();
    }

}
