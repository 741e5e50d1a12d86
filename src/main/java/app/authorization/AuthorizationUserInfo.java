/*
 * Wraps a user-info map and delegates equality, hashing and the string form to it. The constructor
 * stores the given map itself, not a copy.
 */
package app.authorization;

import java.util.HashMap;
import java.util.Map;

public final class AuthorizationUserInfo
{
	
	public static final int NONE = 0;
	public final Map userInfo;
	
	public AuthorizationUserInfo(HashMap map) 
	{
		super();
		this.userInfo = map;
	}



	@Override
	public final boolean equals(Object object)
	{
		if (this == object) 
			return true;

		if (object == null) 
			return false;

		if (AuthorizationUserInfo.class != object.getClass()) 
			return false;
		
		Map n = ((AuthorizationUserInfo) object).userInfo;
		
		if (this.userInfo == null) 
		{
		    if (n != null) return false;
		} 
		else if (!this.userInfo.equals(n))
			return false;
			
		return true;
	}

	@Override
	public final int hashCode()
	{
		// A null map hashes to 31.
		return (31 + ((this.userInfo == null) ? 0 : this.userInfo.hashCode()));
	}
	
	@Override
	public final String toString() 
	{ 
		// super.toString() supplies the default Object form of class name and hash, which is
		// followed by the map contents.
		final String format = "%s={userInfo=%s}";
		return String.format(format, super.toString(), this.userInfo);
	}
	
	

}
