/*
 * Defines the proxy API with a kind-2 ClientBuilder and a client key private to this class.
 */
package auth;

import api.ApiClientKey;
import api.ApiDefinition;

public abstract class ProxyAuth {
  private static final ApiClientKey clientKey = new ApiClientKey();
  public static final ApiDefinition PROXY_API = new ApiDefinition("Auth.PROXY_API", new ClientBuilder(2), clientKey);
}
