/*
 * A ClientOptions singleton with no fields, whose equality depends only on type and whose hash
 * comes from constants.
 */
package signin;

import api.ClientOptions;

import java.util.Arrays;

import util.ObjectUtils;

public final class NoOptions implements ClientOptions
{
    /**
     * Shared instance; instances carry no state of their own.
     */
    public static final NoOptions INSTANCE = new NoOptions();


    public final boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof NoOptions))
        {
            return false;
        }
        else
        {
            other = (NoOptions)other;
            // The comparisons read no field of either object, so the result is the same for every
            // pair of NoOptions.
            return ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null);
        }
    }

    public final int hashCode()
    {
        // The array holds fixed values, so every instance hashes to the same constant, matching an
        // equals that reads no state.
        Boolean values[] = new Boolean[9];
        values[0] = Boolean.valueOf(false);
        values[1] = Boolean.valueOf(false);
        values[2] = null;
        values[3] = Boolean.valueOf(false);
        values[4] = Boolean.valueOf(false);
        values[5] = null;
        values[6] = null;
        values[7] = null;
        values[8] = null;
        return Arrays.hashCode(values);
    }
}
