/*
 * Immutable pair of a string key and a JSON object, compared and hashed on both parts so that it
 * can serve as a map or set key.
 */
package app.authorization;

import json.JsonObject;

public final class AuthorizationKey
{
	
	public final String key;
	public final JsonObject value;
	
	public AuthorizationKey(String key, JsonObject value)
	{
		super();
		this.key = key; 
		this.value = value;
	}
	
	@Override
	public final boolean equals(Object other)
	{
		if (this == other)
			return true;
		
		if (other == null)
			return false;
		
		// Requires the exact class rather than instanceof, so a subclass instance never compares
		// equal.
		if (AuthorizationKey.class != other.getClass())
			return false;
		
		AuthorizationKey key = (AuthorizationKey) other;
		
		if (this.key == null) 
		{
		    if (key.key != null) return false;
		} 
		else if (!this.key.equals(key.key)) 
			return false;
		
			
		if (this.value == null) 
		{
		    if (key.value != null) return false;
		} 
		else if (!this.value.equals(key.value)) 
			return false;
		
	     return true;
    }

	@Override
	public final int hashCode()
	{
		// The key's hash is added before the only multiply by 31, so with both fields null the
		// result is 31 * 31 = 961.
		int result = 31;
		result = (result + ((key == null) ? 0 : this.key.hashCode()));
	    result = (result * 31	+ ((value == null) ? 0 : this.value.hashCode()));
	    return result;
	}

}
