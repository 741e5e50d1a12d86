/*
 * Implements several unrelated callback and factory interfaces in one class, and the int type
 * field picks the behaviour of each method that switches on it. The class maps login-provider
 * names to login fragments, turns a JSON user record into the current profile, logs
 * profile-installer results, and wires lifecycle reporting into an activity. It also creates view
 * models and empty collections, and reports the local and remote versions of the
 * provider-installer dynamite module. The remote-version path shares static state in ModuleLoader:
 * a cached availability flag, the loader path and a per-thread cursor holder. When the
 * class-loader route is not usable, it falls back to numbered binder transactions.
 */
package app.amazonlogin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.z0_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import c3.LinkedTreeMap;
import c3.ObjectConstructor;

import com.google.android.gms.dynamite.DynamiteModule$DynamiteLoaderClassLoader;

import dalvik.system.DelegateLastClassLoader;

import h2.UserInfoCallback;

import i.MenuBuilder;
import i.MenuCallback;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import json.JsonObject;

import n0.LoaderViewModel;

import p2.ObjectWrapper;

import q0.Callback;

import q1.ApiException;
import q1.ProfileManager;
import q1.UserProfile;

import q2.CursorHolder;
import q2.DelegatingClassLoader;
import q2.LoaderProxy;
import q2.LoaderUtils;
import q2.LoadingException;
import q2.ModuleLoader;
import q2.TokenUtils;
import q2.VersionProvider;

import t2.ParcelUtils;

import w1.DiagnosticsCallback;

import w3.AbstractLoginFragment;

public final class LoaderHelper implements MenuCallback, androidx.databinding.e_2, Callback, DiagnosticsCallback, UserInfoCallback, VersionProvider, ViewModelProvider.Factory, ObjectConstructor {
    /**
     * Shared instance of type 0, built lazily by getInstance.
     */
    public static LoaderHelper instance;

    // Selects which of the merged implementations this instance provides.
    public final int type;

    /**
     * Type values are not checked, and each switching method sends unlisted values to its default
     * branch. For example, type 9 makes construct return a ConcurrentSkipListMap, and type 5 makes
     * create return a LoaderViewModel.
     */
    public LoaderHelper(int type) {
        this.type = type;
    }

    /**
     * The first test skips the lock once the instance exists. The second test, made inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static LoaderHelper getInstance() {
        if (instance == null) {
            synchronized (LoaderHelper.class) {
                if (instance == null) {
                    instance = new LoaderHelper(0);
                }
            }
        }
        return instance;
    }


    /**
     * Returns a new fragment on every call, and names are matched exactly and case-sensitively.
     * Any other string, including a differently cased known name, yields a NoOpLoginFragment. A
     * null argument throws NullPointerException, because switching on a null String does.
     */
    public static AbstractLoginFragment createProviderFor(String providerType) {
        switch (providerType) {
            case "google":
                return new GoogleLoginFragment();
            case "facebook":
                return new AccountHelper();
            case "amazon":
                return new AmazonLoginFragment();
            default:
                return new NoOpLoginFragment();
        }
    }


    @Override
    public final void onFailure(ApiException error) {
        Parcelable.Creator creator = UserProfile.CREATOR;
        // Only logs the error, so a failed request leaves the current profile unchanged.
        Log.e("f0", "Got unexpected exception: " + error);
    }

    @Override
    public final void onSuccess(JsonObject user) {
        String id = user.optString("id");
        // A null id stops here, before any profile is built or stored.
        if (id == null) return;
        String link = user.optString("link");

        // A null link gives a null profile URI instead of reaching Uri.parse.
        Uri profileUri = link == null ? null : Uri.parse(link);
        // The name fields are passed exactly as optString returns them, so any of them may be null
        // in the stored profile.
        UserProfile profile = new UserProfile(id,
                user.optString("first_name"),
                user.optString("middle_name"),
                user.optString("last_name"),
                user.optString("name"), profileUri);
        ProfileManager.getInstance().setCurrentProfile(profile, true);
    }

    @Override
    public final void onDiagnosticReceived() {
        // Type 12 silences the diagnostic, and every other type logs it at debug level.
        switch (this.type) {
            case 12:
                return;

            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
        }


    }

    /**
     * Menu callbacks are empty: closing does nothing and every submenu request gets false.
     */
    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    @Override
    public final void onResultReceived(int code, Object data) {
        // Type 12 ignores results. Every other type maps the code to its name and logs it.
        switch (this.type) {

            case 12:
                return;

            default:
                String str;
                switch (code) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    // Code 9 and any unlisted code share the default, so they are logged with an
                    // empty message.
                    case 9:
                    default:
                        str = "";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so for them
                // data must be a Throwable or null or the cast throws. All other codes are logged
                // at debug level and data is ignored.
                if (code == 6 || code == 7 || code == 8) {
                    Log.e("ProfileInstaller", str, (Throwable) data);
                    return;
                } else {
                    Log.d("ProfileInstaller", str);
                    return;
                }
        }
    }


    /**
     * Delivers the event only when the activity is a LifecycleOwner backed by a LifecycleRegistry,
     * and otherwise does nothing.
     */
    public static void dispatchLifecycleEvent(Activity activity, Lifecycle.Event event) {
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    /**
     * On API 29 and above it registers activity lifecycle callbacks, and on every version it also
     * ensures a ReportFragment exists under the fixed tag.
     */
    public static void registerLifecycleDispatcher(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            activity.registerActivityLifecycleCallbacks(new ReportFragment.LifecycleCallbacks());
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction().add(new ReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Running the commit at once means a second call made right away finds the tagged
            // fragment, so at most one is added.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public final ViewModel create(Class cls) {
        switch (this.type) {
            case 0:
                return new z0_2(true);
            default:
                return new LoaderViewModel();
        }
    }

    @Override
    public int getLocalVersion(Context context) {
        return ModuleLoader.getLocalVersion(context, "com.google.android.gms.providerinstaller.dynamite");
    }

    @Override
    public int getRemoteVersion(Context context, boolean z) {
        TokenUtils tokenUtils = ModuleLoader.tokenUtils;
        try {
            Boolean bool;
            // Holding the ModuleLoader class lock keeps concurrent callers from racing on the
            // availability check and the cache write.
            synchronized (ModuleLoader.class) {
                bool = ModuleLoader.remoteLoaderAvailable;
                if (bool == null) {
                    try {
                        // Reads the static sClassLoader field through the application's class
                        // loader, so the decision is shared with any other code using that field.
                        Field declaredField = context.getApplicationContext().getClassLoader().loadClass(DynamiteModule$DynamiteLoaderClassLoader.class.getName()).getDeclaredField("sClassLoader");
                        synchronized (declaredField.getDeclaringClass()) {

                            ClassLoader classLoader = (ClassLoader) declaredField.get(null);
                            // The field's value chooses the case. The system class loader means an
                            // earlier attempt marked the route unusable. Any other non-null loader
                            // is initialised and counted as available, even if initLoader throws.
                            // Null means no attempt has been made yet.
                            if (classLoader != ClassLoader.getSystemClassLoader()) {
                                if (classLoader != null) {
                                    try {
                                        ModuleLoader.initLoader(classLoader);
                                    } catch (LoadingException unused) {
                                    }
                                    bool = Boolean.TRUE;
                                } else {
                                    if (!ModuleLoader.isLoaderAvailable(context)) {
                                        // Returning here skips the cache write, so the next call
                                        // repeats the whole check.
                                        return 0;
                                    }
                                    if (!ModuleLoader.forceSystemLoader && !Boolean.TRUE.equals(null)) {
                                        try {
                                            // This first query's version is returned directly. The
                                            // route is cached as available only when a non-empty
                                            // loader path was set; otherwise nothing is cached and
                                            // later calls query again.
                                            int version = ModuleLoader.queryRemoteVersion(context, z, true);
                                            String loaderPath = ModuleLoader.loaderPath;
                                            if (loaderPath != null && !loaderPath.isEmpty()) {

                                                // Reuses a cached loader when there is one.
                                                // Otherwise it builds a loader over the path with
                                                // the system class loader as parent, a
                                                // DelegateLastClassLoader from API 29 and a
                                                // DelegatingClassLoader below that.
                                                ClassLoader cachedLoader = LoaderUtils.getCachedClassLoader();
                                                if (cachedLoader == null) {
                                                    if (Build.VERSION.SDK_INT >= 29) {
                                                        String str = ModuleLoader.loaderPath;
                                                        LoaderUtils.checkNotNull(str);
                                                        cachedLoader = new DelegateLastClassLoader(str, ClassLoader.getSystemClassLoader());
                                                    } else {
                                                        String str2 = ModuleLoader.loaderPath;
                                                        LoaderUtils.checkNotNull(str2);
                                                        cachedLoader = new DelegatingClassLoader(ClassLoader.getSystemClassLoader(), str2);
                                                    }
                                                }
                                                ModuleLoader.initLoader(cachedLoader);
                                                // Storing the loader in the field sends later checks
                                                // down the non-null-loader branch.
                                                declaredField.set(null, cachedLoader);
                                                ModuleLoader.remoteLoaderAvailable = Boolean.TRUE;
                                            }

                                            return version;
                                        } catch (LoadingException unused2) {
                                        }
                                    }
                                    // After a LoadingException the field is set to the system
                                    // class loader, which the check above reads as unusable next
                                    // time.
                                    declaredField.set(null, ClassLoader.getSystemClassLoader());
                                    bool = Boolean.FALSE;
                                }
                            } else {
                                bool = Boolean.FALSE;
                            }
                        }
                    } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                        // Reflection failures are logged and cached as unavailable rather than
                        // thrown.
                        Log.w("DynamiteModule", "Failed to load module via V2: " + e.toString());
                        bool = Boolean.FALSE;
                    }
                    ModuleLoader.remoteLoaderAvailable = bool;
                }
            }
            boolean booleanValue = bool.booleanValue();
            if (booleanValue) {
                try {
                    // A cached available route queries ModuleLoader with false as the third
                    // argument, and a LoadingException yields 0.
                    return ModuleLoader.queryRemoteVersion(context, z, false);
                } catch (LoadingException e) {
                    Log.w("DynamiteModule", "Failed to retrieve remote module version: " + e.getMessage());
                    return 0;
                }
            }

            LoaderProxy loaderProxy = ModuleLoader.getLoader(context);
            if (loaderProxy == null) {
                return 0;
            }
            Cursor cursor = null;
            try {
                // Transaction 6 returns the loader's interface version, and each reply parcel is
                // recycled once its int is read.
                Parcel reply = loaderProxy.transact(loaderProxy.obtainData(), 6);

                int readInt = reply.readInt();
                reply.recycle();
                // Below 3, version 2 uses transaction 5 and any lower version uses transaction 3.
                // Both write the context wrapper, the module id and z as 1 or 0, in that order,
                // then read one int. For example, a reported version of 1 goes to transaction 3.
                if (readInt < 3) {
                    int i;
                    if (readInt == 2) {
                        Log.w("DynamiteModule", "IDynamite loader version = 2, no high precision latency measurement.");
                        ObjectWrapper wrapper = new ObjectWrapper(context);
                        Parcel data = loaderProxy.obtainData();
                        ParcelUtils.writeBinder(data, wrapper);
                        data.writeString("com.google.android.gms.providerinstaller.dynamite");
                        data.writeInt(z ? 1 : 0);
                        Parcel result = loaderProxy.transact(data, 5);
                        int readInt2 = result.readInt();
                        result.recycle();
                        i = readInt2;
                    } else {
                        Log.w("DynamiteModule", "IDynamite loader version < 2, falling back to getModuleVersion2");

                        ObjectWrapper wrapper2 = new ObjectWrapper(context);
                        Parcel data2 = loaderProxy.obtainData();
                        ParcelUtils.writeBinder(data2, wrapper2);
                        data2.writeString("com.google.android.gms.providerinstaller.dynamite");
                        data2.writeInt(z ? 1 : 0);
                        Parcel result2 = loaderProxy.transact(data2, 3);
                        int readInt3 = result2.readInt();
                        result2.recycle();
                        i = readInt3;
                    }

                    return i;
                }
                ThreadLocal threadLocal = ModuleLoader.cursorHolder;
                // For version 3 and above, a cursor already held by this thread's holder answers
                // from its first column without a new query.
                CursorHolder holder = (CursorHolder) threadLocal.get();
                if (holder != null && holder.cursor != null) {
                    return holder.cursor.getInt(0);
                }
                cursor = (Cursor) ObjectWrapper.unwrap(loaderProxy.queryModule(new ObjectWrapper(context), z, (Long) ModuleLoader.timestamp.get()));

                // A null or empty cursor gives 0, and the finally block closes any non-null
                // cursor.
                if (cursor == null || !cursor.moveToFirst()) {
                    Log.w("DynamiteModule", "Failed to retrieve remote module version.");
                    return 0;
                }
                int i4 = cursor.getInt(0);
                // Only a positive version with an empty holder on this thread hands the cursor
                // over. Nulling the local keeps the finally block from closing it, so a version of
                // 0 leaves the cursor to be closed.
                if (i4 > 0) {
                    CursorHolder currentHolder = (CursorHolder) threadLocal.get();
                    if (currentHolder != null && currentHolder.cursor == null) {
                        // The thread's holder keeps the cursor open, so it must not be closed here.
                        currentHolder.cursor = cursor;
                        cursor = null;
                    }
                }

                return i4;
            } catch (RemoteException e2) {
                Log.w("DynamiteModule", "Failed to retrieve remote module version: " + e2.getMessage());
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable th4) {
            // Any Throwable escaping the method is first reported to DropBox and then rethrown
            // unchanged. If the report itself fails, that failure is only logged. RemoteException
            // is handled earlier and returns 0, so it never reaches this point.
            try {
                LoaderUtils.addErrorToDropBox(context);
            } catch (Exception e4) {
                Log.e("CrashUtils", "Error adding exception to DropBox!", e4);
            }

            throw th4;
        }
    }


    @Override
    public final Object construct() {
        switch (this.type) {

            case 0:
                return new ConcurrentHashMap();
            case 1:
                return new TreeMap();
            case 2:
                return new LinkedHashMap();
            case 3:
                return new LinkedTreeMap();
            case 4:
                return new TreeSet();
            case 5:
                return new LinkedHashSet();
            case 6:
                return new ArrayDeque();
            case 7:
                return new ArrayList();
            default:
                return new ConcurrentSkipListMap();

        }
    }


}
