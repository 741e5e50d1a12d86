/*
 * Holds the outcome of binding to an authorization service. AuthorizationServiceConnection writes
 * service, thirdPartyService and intent when the connection arrives; the component and resolve
 * info stay fixed. service starts null and is null again after a descriptor mismatch.
 */
package authorization;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IInterface;

import util.ServiceComponent;

public final class ServiceBinding {
    public final ServiceComponent component;
    public Intent intent;
    public IInterface service;
    public final ResolveInfo resolveInfo;
    public ThirdPartyAuthorizationService thirdPartyService;

    public ServiceBinding(ServiceComponent component0, ThirdPartyAuthorizationService thirdPartyService0, ResolveInfo resolveInfo0, Intent intent0) {
        this.component = component0;
        this.service = null;
        this.thirdPartyService = thirdPartyService0;
        this.resolveInfo = resolveInfo0;
        this.intent = intent0;
    }
}
