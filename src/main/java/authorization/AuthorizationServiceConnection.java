/*
 * Fills in a pending service binding when an Android bound-service connection completes, and
 * releases the thread waiting on it. On connect it checks that the binder's interface descriptor
 * names AuthorizationServiceInterface, wraps the binder either as the in-process interface or as
 * an AuthorizationServiceProxy, and writes the service, this connection and the intent into the
 * ServiceBinding held by pendingConnection. On a mismatch it clears those binding fields instead.
 * Both paths count down the pending connection's latch, so a thread waiting on it resumes either
 * way and must check the binding's service for null.
 */
package authorization;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import auth.AuthError;
import auth.ErrorType;
import holders.PendingConnection;
import util.Config;

public abstract class AuthorizationServiceConnection implements ServiceConnection {
    /**
     * Must be assigned before the system calls onServiceConnected, which dereferences it without a
     * null check and casts its binding, connection, intent and latch to ServiceBinding,
     * ThirdPartyAuthorizationService, Intent and CountDownLatch.
     */
    public PendingConnection pendingConnection;

    @Override
    public final void onServiceConnected(ComponentName componentName0, IBinder iBinder0) {
        boolean flag = Config.debugEnabled;
        Log.i("d1.k", "onServiceConnected called");
        boolean flag1 = false;
        try {
            // Any exception from reading the descriptor, including a dead remote or a null binder,
            // is only logged and leaves flag1 false, which sends control down the mismatch path.
            flag1 = iBinder0.getInterfaceDescriptor().equals(AuthorizationServiceInterface.class.getName());
        }
        catch(Exception exception0) {
            String s = "" + exception0.getMessage();
            boolean flag2 = Config.debugEnabled;
            Log.e("d1.k", s, exception0);
        }
        AuthorizationServiceInterface service0 = null;
        if(flag1) {
            int code = AuthorizationServiceStub.transactionCode;
            if(iBinder0 != null) {
                // Use the local implementation when the service runs in this process, otherwise a binder proxy
                IInterface iInterface0 = iBinder0.queryLocalInterface("com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface");
                service0 = iInterface0 != null && iInterface0 instanceof AuthorizationServiceInterface ? (AuthorizationServiceInterface)iInterface0 : new AuthorizationServiceProxy(iBinder0);
            }
            PendingConnection pendingConnection0 = this.pendingConnection;
            ServiceBinding serviceBinding0 = (ServiceBinding)pendingConnection0.binding;
            // The ServiceBinding is shared with the thread waiting on the latch, so all three
            // fields are written before countDown releases that thread.
            serviceBinding0.service = service0;
            serviceBinding0.thirdPartyService = (ThirdPartyAuthorizationService)pendingConnection0.connection;
            serviceBinding0.intent = (Intent)pendingConnection0.intent;
            ((CountDownLatch)pendingConnection0.latch).countDown();
            return;
        }
        PendingConnection pendingConnection1 = this.pendingConnection;
        new AuthError("Returned service\'s interface doesn\'t match authorization service", ErrorType.ERROR_UNKNOWN);
        ServiceBinding serviceBinding1 = (ServiceBinding)pendingConnection1.binding;
        // Clearing the fields lets the waiting thread tell from a null service that binding
        // failed.
        serviceBinding1.service = null;
        serviceBinding1.thirdPartyService = null;
        serviceBinding1.intent = null;
        Object lock = AuthorizationServiceBinder.lock;
        Log.i("d1.r", "Bind - error");
        ((CountDownLatch)pendingConnection1.latch).countDown();
    }

    /**
     * Only logs; the ServiceBinding keeps the service it received, and the latch is not touched.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName0) {
        boolean flag = Config.debugEnabled;
        Log.i("d1.k", "onServiceDisconnected called");
    }
}
