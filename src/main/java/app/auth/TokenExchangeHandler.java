/*
 * Acts as one object in many roles, chosen by the integer kind given at construction, with the
 * untyped fields data and holder reinterpreted for each role. Depending on kind, it relays
 * token-exchange and authorization outcomes, stores and reads optionally encrypted strings in the
 * lipClient preferences, and builds reflective object constructors from a type-keyed map. Other
 * kinds show or dismiss toast views, cache client-version answers, or forward request results and
 * errors to a handler or batch loader. Each method assumes the fields hold what its kind put
 * there, so calling a method meant for another kind fails on a cast or a null. Preference writes
 * rely on openEditor replacing holder with a fresh editor first.
 */
package app.auth;

import app.amazonlogin.LoaderHelper;

import alloc.AllocatingConstructor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import api.ApiClientInfo;

import authorization.AuthorizationRequestHandler;

import auth.AuthOptions;

import app.authorization.AuthorizationResult;
import app.authorization.EnumNames;
import authresult.User;

import availability.AvailabilityChecker;

import callback.AuthorizationCallback;

import checks.Preconditions;

import app.amazon.AmazonAuthorizationClient;

import com.google.android.gms.internal.auth.j_2;
import com.garnelix.harmonyhub.R;
import com.garnelix.lip.ui.common.CustomTextView;

import compat.ResourceCompat;

import config.Config;

import construct.ObjectConstructor;

import crypto.CryptoUtil;

import debug.DebugLog;

import dispatch.FailureRunnable;

import errors.AuthError;

import exchange.TokenExchangeListener;

import future.core.CompletionListener;
import future.core.FutureImpl;
import future.core.FutureSetter;

import handler.ResultCallback;

import imageloader.BatchLoader;
import imageloader.BatchRunnable;
import imageloader.BatchedRequest;

import listener.ResultListener;

import network.ErrorListener;
import network.RequestError;

import reflect.ReflectionAccessor;

import request.RequestResult;
import request.ResultRunnable;

import toast.ToastOptions;
import toast.ToastRunnable;
import toast.ToastView;

import typeinfo.TypeReference;

import types.TypeUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.SecureRandom;

public final class TokenExchangeHandler implements ResultListener, TokenExchangeListener, CompletionListener, ObjectConstructor, ErrorListener {
    public static TokenExchangeHandler instance = null;
    /**
     * Selects the role; the constructors set it, and onSuccess, onTokenExchangeError, onFailure
     * and toString branch on it.
     */
    public int kind;
    /**
     * Role-dependent payload: a listener or callback, SharedPreferences, a Constructor, a
     * type-keyed map, a cache File, a SparseIntArray, an Activity or a request key, depending on
     * kind.
     */
    public Object data;
    /**
     * Role-dependent partner: a context, editor, handler, batch loader, availability checker,
     * reflection accessor, toast view or bundle, depending on kind.
     */
    public Object holder;

    /**
     * Kind 5 leaves both fields null; kind 12 starts data as FALSE with no account name; every
     * other kind gets a default AmazonAuthorizationClient in holder.
     */
    public TokenExchangeHandler(int kind) {
        this.kind = kind;
        if (kind != 5) {
            if (kind != 12) {
                this.holder = AmazonAuthorizationClient.createDefault();
                return;
            } else {
                this.data = Boolean.FALSE;
                return;
            }
        }
    }

    public TokenExchangeHandler(int kind, Object data, Object holder) {
        this.kind = kind;
        this.data = data;
        this.holder = holder;
    }

    /**
     * Same fields as the form above but with holder first; newConstructorFor uses it with kind 16
     * to pair itself with a Constructor that construct() later invokes.
     */
    public TokenExchangeHandler(Object obj, Object obj2, int kind) {
        this.kind = kind;
        this.holder = obj;
        this.data = obj2;
    }

    /**
     * Kind 18 opens the lipClient preferences into data for the encrypted-string methods, with
     * holder staying null until openEditor; any other kind keeps the context in holder and leaves
     * data null so getCacheDirectory can fill it lazily.
     */
    public TokenExchangeHandler(Context context, int kind) {
        this.kind = kind;
        if (kind == 18) {
            this.data = context.getSharedPreferences("lipClient", 32768);
        } else {
            this.holder = context;
            this.data = null;
        }
    }

    /**
     * A tag of at most 23 characters is accepted; a 24-character tag throws
     * IllegalArgumentException before any field is set.
     */
    public TokenExchangeHandler(String str, int flags) {
        this.kind = 14;
        if (str.length() > 23) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", str, 23));
        }
        this.data = str;
        this.holder = null;
    }

    /**
     * Kind 17 pairs a type-keyed map with the shared ReflectionAccessor that newConstructorFor
     * uses to open non-public constructors.
     */
    public TokenExchangeHandler(Map map) {
        kind = 17;
        holder = ReflectionAccessor.instance;
        data = map;
    }

    /**
     * The getClass call throws NullPointerException for null options before the enabled flag and
     * account name replace the defaults.
     */
    public TokenExchangeHandler(AuthOptions byAuthTokenOptions) {
        this.kind = 12;
        this.data = Boolean.FALSE;
        AuthOptions authOptions = AuthOptions.DEFAULT;
        byAuthTokenOptions.getClass();
        this.data = byAuthTokenOptions.enabled;
        this.holder = byAuthTokenOptions.accountName;
    }

    /**
     * With null options this only dismisses toasts already shown in the activity and leaves holder
     * null; otherwise it builds and styles a new ToastView and keeps it in holder.
     */
    public TokenExchangeHandler(Activity activity, ToastOptions toastOptions) {
        this.kind = 19;
        this.data = activity;
        if (toastOptions == null) {
            removeToastViews();
            return;
        }
        ToastView toastView = new ToastView(activity);
        this.holder = toastView;
        View.inflate(toastView.getContext(), R.layout.layout_toast, toastView);
        toastView.container = (ViewGroup) toastView.findViewById(R.id.toast_layout);
        toastView.textView = (CustomTextView) toastView.findViewById(R.id.toast_Text);
        Context context = toastView.getContext();
        // A missing text-color attribute falls back to -1, which as an ARGB int is opaque white; a
        // missing background color falls back to colorPrimary.
        int textColor = AmazonAuthorizationClient.resolveColor(context, R.attr.toast_ToastTextColor, -1);
        Object lock = ResourceCompat.lock;
        int backgroundColor = AmazonAuthorizationClient.resolveColor(context, R.attr.toast_ToastBackgroundColor, context.getColor(R.color.colorPrimary));
        toastView.textView.setTextColor(textColor);
        toastView.container.setBackgroundColor(backgroundColor);
        toastView.duration = toastOptions.duration;
        // 48 is Gravity.TOP, so the system-UI margin below applies whenever the boolean resource
        // is true.
        toastView.gravity = 48;
        if (!TextUtils.isEmpty(toastOptions.message)) {
            // 0 is View.VISIBLE; with an empty message the text view keeps whatever visibility the
            // layout gives it.
            toastView.textView.setVisibility(0);
            toastView.textView.setText(toastOptions.message);
        }
        if (toastView.gravity == 48) {
            // When system UI is shown, a top margin of toast_system_ui_height pushes the
            // full-width, wrap-height container below it.
            if (toastView.getResources().getBoolean(R.bool.config_showSystemUI)) {
                int dimensionPixelSize = toastView.getContext().getResources().getDimensionPixelSize(R.dimen.toast_system_ui_height);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.setMargins(0, dimensionPixelSize, 0, 0);
                toastView.container.setLayoutParams(layoutParams);
            }
        }
        // Posts a ToastRunnable on the view to run duration milliseconds from now.
        toastView.postDelayed(new ToastRunnable(toastView, 0), toastView.duration);
    }

    public TokenExchangeHandler(Activity activity, ToastOptions toastOptions, int flags) {
        this(activity, toastOptions);
        this.kind = 19;
    }

    public TokenExchangeHandler(String str) {
        this(str, 0);
        this.kind = 14;
    }

    public TokenExchangeHandler(AvailabilityChecker availabilityChecker) {
        this.kind = 15;
        this.data = new SparseIntArray();
        Preconditions.checkNotNull(availabilityChecker);
        this.holder = availabilityChecker;
    }

    /**
     * Logs the success under the d1.o tag and forwards the bundle to the listener in data; a null
     * listener simply drops it.
     */
    @Override
    public final void onTokenExchangeSuccess(Bundle bundle) {
        int requestCode = AuthorizationRequestHandler.requestCode;
        boolean loggingEnabled = Config.loggingEnabled;
        Log.i("d1.o", "Code for Token Exchange success");
        TokenExchangeListener listener = (TokenExchangeListener) this.data;
        if (listener != null) {
            listener.onTokenExchangeSuccess(bundle);
        }
    }

    /**
     * Kind 6 hands the error straight to its AuthorizationCallback without logging; every other
     * kind logs the message and forwards the error to the listener in data if one is set.
     */
    @Override
    public final void onTokenExchangeError(AuthError error) {
        switch (kind) {
            case 6:
                ((AuthorizationCallback) this.data).onError(error);
                return;
        }
        int requestCode = AuthorizationRequestHandler.requestCode;
        String message = "Code for Token Exchange Error. " + error.getMessage();
        boolean loggingEnabled = Config.loggingEnabled;
        Log.e("d1.o", message);
        TokenExchangeListener listener = (TokenExchangeListener) this.data;
        if (listener != null) {
            listener.onTokenExchangeError(error);
        }
    }

    /**
     * Both paths cast the failure to AuthError and route it through onTokenExchangeError, which
     * itself performs the kind 6 dispatch.
     */
    @Override
    public final void onFailure(Object obj) {
        switch (kind) {
            case 6:
                onTokenExchangeError((AuthError) obj);
                return;
        }
        onTokenExchangeError((AuthError) obj);
    }

    /**
     * Once the future finishes, removes the FutureSetter held in data from the map in holder's e
     * field.
     */
    @Override
    public final void onComplete(FutureImpl future) {
        ((Map) ((j_2) this.holder).e).remove((FutureSetter) this.data);
    }

    /**
     * Works only for kind 18: openEditor must succeed, and then the removal is committed
     * synchronously; without preferences nothing happens.
     */
    public final void removePreference(String str) {
        if (openEditor()) {
            ((SharedPreferences.Editor) this.holder).remove(str);
            SharedPreferences.Editor editor = (SharedPreferences.Editor) this.holder;
            if (editor != null) {
                editor.commit();
            }
        }
    }

    /**
     * Looks only at direct children of the window's decor view and of its content view, dismissing
     * at most the first ToastView found in each, so a toast nested deeper or a second toast at the
     * same level stays.
     */
    public final void removeToastViews() {
        ViewGroup viewGroup = (ViewGroup) ((Activity) this.data).getWindow().getDecorView();
        ViewGroup viewGroup2 = (ViewGroup) viewGroup.findViewById(android.R.id.content);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ToastView) {
                ((ToastView) childAt).dismiss();
                break;
            }
        }
        int childCount2 = viewGroup2.getChildCount();
        for (int j = 0; j < childCount2; j++) {
            View childAt2 = viewGroup2.getChildAt(j);
            if (childAt2 instanceof ToastView) {
                ((ToastView) childAt2).dismiss();
                break;
            }
        }
    }

    /**
     * Kind 16 only, with data holding a no-arg Constructor; passing null as the argument array
     * calls it with no arguments. A constructor that throws is reported with its own exception as
     * the cause, and IllegalAccessException is treated as impossible because newConstructorFor
     * made the constructor accessible.
     */
    @Override // construct.ObjectConstructor
    public final Object construct() {
        try {
            return ((Constructor) this.data).newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + ((Constructor) this.data) + " with no args", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke " + ((Constructor) this.data) + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs a warning and forwards the cancellation bundle to the listener in data when one is set.
     */
    @Override
    public final void onTokenExchangeCancel(Bundle bundle) {
        int requestCode = AuthorizationRequestHandler.requestCode;
        boolean loggingEnabled = Config.loggingEnabled;
        Log.w("d1.o", "Code for Token Exchange Cancel");
        TokenExchangeListener listener = (TokenExchangeListener) this.data;
        if (listener != null) {
            listener.onTokenExchangeCancel(bundle);
        }
    }

    /**
     * Kind 17 only. Prefers the type's own no-arg constructor, opened through the
     * ReflectionAccessor if needed and wrapped in a kind 16 handler; a type without one falls to a
     * collection or map default, and anything else falls to an AllocatingConstructor.
     */
    public final ObjectConstructor newConstructorFor(TypeReference typeReference) {
        ObjectConstructor constructor;
        Type type = typeReference.type;
        // Both the full type and its raw class are looked up in the map, and the results are
        // passed to EnumNames.assertNull before any reflection.
        EnumNames.assertNull(((Map) this.data).get(type));
        EnumNames.assertNull(((Map) this.data).get(typeReference.rawType));
        try {
            Class cls = typeReference.rawType;
            // Interfaces have no declared constructors, so a raw type such as Set or Map always
            // lands in the NoSuchMethodException branch and reaches the defaults below.
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor();
            if (!declaredConstructor.isAccessible()) {
                ((ReflectionAccessor) this.holder).makeAccessible(declaredConstructor);
            }
            constructor = new TokenExchangeHandler(this, declaredConstructor, 16);
        } catch (NoSuchMethodException e) {
            constructor = null;
        }
        if (constructor != null) {
            return constructor;
        }
        Class cls2 = typeReference.rawType;
        // Subtypes are tested before their supertypes because a SortedSet is also a Set and a
        // ConcurrentNavigableMap is also a ConcurrentMap; a SortedSet type therefore gets
        // LoaderHelper(4) rather than LoaderHelper(5).
        if (Collection.class.isAssignableFrom(cls2)) {
            if (SortedSet.class.isAssignableFrom(cls2)) {
                constructor = new LoaderHelper(4);
            } else if (EnumSet.class.isAssignableFrom(cls2)) {
                constructor = new j_2(this, type, 17);
            } else if (Set.class.isAssignableFrom(cls2)) {
                constructor = new LoaderHelper(5);
            } else if (Queue.class.isAssignableFrom(cls2)) {
                constructor = new LoaderHelper(6);
            } else {
                constructor = new LoaderHelper(7);
            }
        } else if (Map.class.isAssignableFrom(cls2)) {
            if (ConcurrentNavigableMap.class.isAssignableFrom(cls2)) {
                constructor = new LoaderHelper(8);
            } else if (ConcurrentMap.class.isAssignableFrom(cls2)) {
                constructor = new LoaderHelper(0);
            } else if (SortedMap.class.isAssignableFrom(cls2)) {
                constructor = new LoaderHelper(1);
            } else {
                // Only a parameterized map whose key type is not String gets LoaderHelper(2): a
                // Map<Integer, V> gets 2, while a Map<String, V> or a raw Map gets
                // LoaderHelper(3).
                if (type instanceof ParameterizedType) {
                    Type type2 = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // getClass throws NullPointerException for a null key type before the key type
                    // is canonicalized.
                    type2.getClass();
                    if (!String.class.isAssignableFrom(TypeUtil.getRawType(TypeUtil.canonicalize(type2)))) {
                        constructor = new LoaderHelper(2);
                    }
                }
                // maps keyed by anything other than a non-String type fall back to the default map constructor
                if (constructor == null) {
                    constructor = new LoaderHelper(3);
                }
            }
        }
        // Only a type that is neither a Collection nor a Map and lacks a no-arg constructor
        // reaches AllocatingConstructor.
        return constructor != null ? constructor : new AllocatingConstructor(this, cls2, type);
    }

    /**
     * Lazily builds a volley File under the context's cache directory and caches it in data,
     * relying on the Context constructor having left data null and the context in holder. Only the
     * File object is built; no directory is created here.
     */
    public final File getCacheDirectory() {
        if (((File) this.data) == null) {
            this.data = new File(((Context) this.holder).getCacheDir(), "volley");
        }
        return (File) this.data;
    }

    /**
     * Kind 18 only. Returns the stored value, or str2 when the key is absent; when encrypted is
     * true the result, default included, is decrypted, and any decryption failure returns null and
     * deletes the entry.
     */
    public final String getDecryptedString(String str, String str2, boolean encrypted) {
        String string = ((SharedPreferences) this.data).getString(str, str2);
        if (string != null && encrypted) {
            int state = CryptoUtil.state;
            try {
                // The mode must match the one putEncryptedString used; a value written under the
                // other mode fails to decrypt and is removed.
                if (!AmazonAuthorizationClient.useKeyStore) {
                    byte[] key = CryptoUtil.deriveKey("ENCRYPTION_KEY_PLACEHOLDER".getBytes());
                    // Flag 3 is NO_PADDING|NO_WRAP. The decoded bytes are a 12-byte IV followed by
                    // the ciphertext and a 16-byte tag, as putEncryptedString lays them out: a
                    // 33-byte blob gives bytes 0-11 as the IV and the remaining 21 bytes to
                    // doFinal.
                    byte[] encryptedBytes = Base64.decode(string, 3);
                    SecretKeySpec spec = new SecretKeySpec(key, "AES/GCM/NoPadding");
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 2 is DECRYPT_MODE; the 128-bit tag length must equal the one used when
                    // sealing, and a wrong key or an altered byte makes doFinal throw.
                    cipher.init(2, spec, new GCMParameterSpec(128, encryptedBytes, 0, 12));
                    byte[] decrypted = cipher.doFinal(encryptedBytes, 12, encryptedBytes.length - 12);
                    string = new String(decrypted, "UTF-8");
                } else {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // The RSA key pair under alias lipClient must already exist; with no entry the
                    // value is treated as unreadable.
                    KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("lipClient", null);
                    if (entry != null) {
                        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(2, entry.getPrivateKey());
                        byte[] decrypted = CryptoUtil.processBlocks(cipher, Base64.decode(string, 3), 2);
                        string = new String(decrypted, "UTF-8").replaceAll("\0", "");
                    } else {
                        string = null;
                    }
                }
            } catch (Exception e) {
                DebugLog.logError("v", "decryptString", "Exception =" + e.getMessage());
                string = null;
            }
            // Covers both a missing key entry and a thrown exception.
            if (string == null) {
                removePreference(str);
            }
        }
        return string;
    }

    /**
     * Status 0 posts the value to the callback through a ResultRunnable, and any other status
     * posts a FailureRunnable carrying that status; both paths post, so the callback runs on the
     * Handler's thread, not the caller's.
     */
    public final void postResult(RequestResult result) {
        if ((result.status == 0 ? 1 : 0) != 0) {
            ResultCallback callback = (ResultCallback) this.data;
            ((Handler) this.holder).post(new ResultRunnable(0, this, callback, result.value));
            return;
        }
        ResultCallback callback2 = (ResultCallback) this.data;
        ((Handler) this.holder).post(new FailureRunnable(this, callback2, result.status));
    }

    /**
     * Replaces holder with a new editor on every call, so each write or removal commits through
     * its own editor; returns false and leaves holder untouched when no preferences were opened.
     */
    public final boolean openEditor() {
        if (((SharedPreferences) this.data) != null) {
            this.holder = ((SharedPreferences) this.data).edit();
            return true;
        }
        return false;
    }

    /**
     * Removes the failed request from the in-flight map by its key and ignores keys no longer in
     * flight. Otherwise it records the error, moves the request to the batched responses, and
     * schedules a BatchRunnable 100 milliseconds later only if none is pending, so later arrivals
     * join the waiting batch.
     */
    @Override // network.ErrorListener
    public final void onErrorResponse(RequestError requestError) {
        BatchLoader loader = (BatchLoader) this.holder;
        String str = (String) this.data;
        BatchedRequest batchedRequest = (BatchedRequest) loader.inFlightRequests.remove(str);
        if (batchedRequest != null) {
            batchedRequest.error = requestError;
            loader.batchedResponses.put(str, batchedRequest);
            if (loader.batchRunnable == null) {
                BatchRunnable batchRunnable = new BatchRunnable(loader);
                loader.batchRunnable = batchRunnable;
                loader.handler.postDelayed(batchRunnable, 100);
            }
        }
    }

    /**
     * Kind 6 combines the bundle in holder and the received User into an AuthorizationResult for
     * the callback; other kinds treat the result as a bundle and go through
     * onTokenExchangeSuccess.
     */
    @Override
    public final void onSuccess(Object obj) {
        switch (kind) {
            case 6:
                User user = (User) obj;
                ((AuthorizationCallback) this.data).onSuccess(new AuthorizationResult((Bundle) this.holder, user));
                return;
        }
        onTokenExchangeSuccess((Bundle) obj);
    }

    /**
     * Kind 18 only. With encrypted true, a null value, a missing key entry or any exception stores
     * null, which SharedPreferences treats as removing the key; with encrypted false the plaintext
     * is stored as given.
     */
    public final void putEncryptedString(String str, String str2, boolean encrypted) {
        if (encrypted) {
            int state = CryptoUtil.state;
            if (str2 != null) {
                try {
                    if (!AmazonAuthorizationClient.useKeyStore) {
                        byte[] key = CryptoUtil.deriveKey("ENCRYPTION_KEY_PLACEHOLDER".getBytes());
                        byte[] bytes = str2.getBytes();
                        SecretKeySpec spec = new SecretKeySpec(key, "AES/GCM/NoPadding");
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // A fresh random 12-byte IV for each write is stored in front of the
                        // sealed bytes, which is where getDecryptedString reads it back from
                        // offset 0.
                        byte[] iv = new byte[12];
                        new SecureRandom().nextBytes(iv);
                        cipher.init(1, spec, new GCMParameterSpec(128, iv));
                        byte[] sealed = cipher.doFinal(bytes);
                        // Worked size: a 5-byte value seals to 21 bytes (5 of ciphertext plus the
                        // 16-byte tag), so combined is 33 bytes and encodes to 44 Base64
                        // characters with no padding or line breaks.
                        byte[] combined = new byte[iv.length + sealed.length];
                        System.arraycopy(iv, 0, combined, 0, iv.length);
                        System.arraycopy(sealed, 0, combined, iv.length, sealed.length);
                        byte[] encoded = Base64.encode(combined, 3);
                        str2 = new String(encoded, "UTF-8");
                    } else {
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("lipClient", null);
                        if (entry != null) {
                            // Encrypts with the certificate's public key, so only the matching
                            // private key used in getDecryptedString can decrypt it.
                            PublicKey publicKey = entry.getCertificate().getPublicKey();
                            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            cipher.init(1, publicKey);
                            byte[] encoded = Base64.encode(CryptoUtil.processBlocks(cipher, str2.getBytes(), 1), 3);
                            str2 = new String(encoded);
                        } else {
                            str2 = null;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logError("v", "encryptString", "Exception =" + e.getMessage());
                    str2 = null;
                }
            } else {
                str2 = null;
            }
        }
        if (openEditor()) {
            ((SharedPreferences.Editor) this.holder).putString(str, str2);
            SharedPreferences.Editor editor = (SharedPreferences.Editor) this.holder;
            if (editor == null) {
                return;
            }
            editor.commit();
        }
    }

    /**
     * Kind 15 only. Returns the cached answer for the required version; on a miss, a cached 0 for
     * any higher version answers 0 without asking the checker, and otherwise the checker decides
     * and its answer is cached. With {20: 0} cached, version 15 returns 0 at once, while version
     * 25 calls checkAvailability.
     */
    public final int getClientVersion(Context context, ApiClientInfo clientInfo) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(clientInfo);
        clientInfo.prepare();
        int requiredVersion = clientInfo.getRequiredVersion();
        int result = ((SparseIntArray) this.data).get(requiredVersion, -1);
        if (result != -1) {
            return result;
        }
        int i = 0;
        while (true) {
            if (i >= ((SparseIntArray) this.data).size()) {
                result = -1;
                break;
            }
            int keyAt = ((SparseIntArray) this.data).keyAt(i);
            if (keyAt > requiredVersion && ((SparseIntArray) this.data).get(keyAt) == 0) {
                result = 0;
                break;
            }
            i++;
        }
        // -1 doubles as the cache-miss marker, so a checker answer of -1 is stored but still
        // triggers a fresh check on the next call.
        if (result == -1) {
            result = ((AvailabilityChecker) this.holder).checkAvailability(context, requiredVersion);
        }
        ((SparseIntArray) this.data).put(requiredVersion, result);
        return result;
    }

    /**
     * Forgets every cached answer, so the next getClientVersion consults the checker again.
     */
    public final void clearCache() {
        ((SparseIntArray) this.data).clear();
    }

    /**
     * Kind 17 prints its map; other kinds use the default Object string.
     */
    @Override
    public final String toString() {
        switch (kind) {
            case 17:
                return ((Map) this.data).toString();
        }
        return super.toString();
    }
}
