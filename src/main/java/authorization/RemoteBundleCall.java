/*
 * Makes one binder call, transaction code 1, on the authorization service and returns the Bundle
 * it replies with. It sends the optional extras bundle, the calling package name and the scopes,
 * then reads back a nullable Bundle. The service passed in must be an AuthorizationServiceProxy,
 * whose remote binder carries the call.
 */
package authorization;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import remote.ServiceTask;

public final class RemoteBundleCall extends ServiceTask {
    public final Bundle extras;
    public final String[] scopes;

    public RemoteBundleCall(String[] arr_s, Bundle bundle0) {
        this.scopes = arr_s;
        this.extras = bundle0;
    }

    @Override  // remote.ServiceTask
    public final Object execute(Context context0, AuthorizationServiceInterface service0) throws RemoteException {
        Bundle bundle0;
        String[] arr_s = this.scopes;
        String s = context0.getPackageName();
        AuthorizationServiceProxy authorizationServiceProxy0 = (AuthorizationServiceProxy)service0;
        android.os.Parcel parcel0 = Parcel.obtain();
        android.os.Parcel parcel1 = Parcel.obtain();
        try {
            // The remote side reads the arguments in write order: interface token, bundle presence
            // flag and bundle, package name, then scopes.
            parcel0.writeInterfaceToken("com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface");
            Bundle bundle1 = this.extras;
            if(bundle1 == null) {
                // A leading 0 encodes a null bundle; 1 means bundle data follows.
                parcel0.writeInt(0);
            }
            else {
                parcel0.writeInt(1);
                bundle1.writeToParcel(parcel0, 0);
            }
            parcel0.writeString(s);
            parcel0.writeStringArray(arr_s);
            authorizationServiceProxy0.remote.transact(1, parcel0, parcel1, 0);
            // Rethrows any exception the remote side wrote into the reply before the result is
            // read.
            parcel1.readException();
            if(parcel1.readInt() != 0) {
                bundle0 = Bundle.CREATOR.createFromParcel(parcel1);
            }
            else {
                bundle0 = null;
            }
        }
        catch(Throwable throwable0) {
            // Both parcels go back to the pool on failure too, before the throwable is rethrown
            // unchanged.
            parcel1.recycle();
            parcel0.recycle();
            throw throwable0;
        }
        parcel1.recycle();
        parcel0.recycle();
        if(bundle0 != null) {
            // Setting the caller's class loader lets app-defined Parcelables in the reply
            // unmarshal when their values are read.
            bundle0.setClassLoader(context0.getClassLoader());
        }
        return bundle0;
    }
}
