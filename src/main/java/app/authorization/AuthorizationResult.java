/*
 * Immutable snapshot of an authorization response. Four string fields are read from a bundle under
 * fixed keys and paired with user info that is passed in separately. Equality and hashing cover
 * all five fields, and a null field matches only null.
 */
package app.authorization;

import android.os.Bundle;

public final class AuthorizationResult 
{
	
	public final String token;
	public final String authorizationCode;
	public final AuthorizationUserInfo userInfo;
	public final String clientId;
	public final String redirectUri;
	
	/**
	 * A key absent from the bundle leaves its field null, but the bundle itself must not be null
	 * or the first getString call throws.
	 */
	public AuthorizationResult(Bundle map, AuthorizationUserInfo info) 
	{
        super();
        token = map.getString("com.amazon.identity.auth.device.authorization.token");
        authorizationCode = map.getString("com.amazon.identity.auth.device.authorization.authorizationCode");
        clientId = map.getString("com.amazon.identity.auth.device.authorization.clietId");
        redirectUri = map.getString("com.amazon.identity.auth.device.authorization.redirectURI");
        userInfo = info;
    }

	 
	@Override
	public final boolean equals(Object object)
	{
		if (this == object)
			return true;

		if (object == null)
			return false;

		// Requires the exact class, which keeps equality symmetric.
		if (AuthorizationResult.class != object.getClass())
			return false;
		
		AuthorizationResult other = (AuthorizationResult) object;
		
		if (this.token == null) 
		{
		    if (other.token != null) return false;
		} 
		else if (!this.token.equals(other.token))
			return false;
		
			
		if (this.authorizationCode == null) 
		{
		    if (other.authorizationCode != null) return false;
		} 
		else if (!this.authorizationCode.equals(other.authorizationCode))
				return false;
		
		if (this.userInfo == null) 
		{
		    if (other.userInfo != null) return false;
		} 
		else if (!this.userInfo.equals(other.userInfo))
			return false;

		if (this.clientId == null)
		{
		    if (other.clientId != null) return false;
		} 
		else if (!this.clientId.equals(other.clientId)) 
			return false;
		
			
		if (this.redirectUri == null) 
		{
		    if (other.redirectUri != null) return false;
		} 
		else if (!this.redirectUri.equals(other.redirectUri)) 
			return false;
			
		return true;
	}

	@Override
	public final int hashCode() 
	{
		// As in AuthorizationKey, the first field is added without a multiply. With every field
		// null, the result is 31 multiplied by 31 four times, 31^5 = 28629151.
		int result = 31;
		result = (result + ((token == null) ? 0 : this.token.hashCode()));
		result = (31 * result + ((this.authorizationCode == null) ? 0 : this.authorizationCode.hashCode()));
		result = (31 * result + ((this.userInfo == null) ? 0 : this.userInfo.hashCode()));
		result = (31 * result + ((this.clientId == null) ? 0 : this.clientId.hashCode()));
		result = (31 * result + ((this.redirectUri == null) ? 0 : this.redirectUri.hashCode()));
		return result;
	}

}
