/*
 * Routes callbacks, font loading, barcode encoding, binder calls and cache lookups through one
 * class whose behaviour is chosen by the integer kind set at construction, with a single untyped
 * target field holding whatever that kind works on. Each method casts target to the type it
 * expects, so a method only works on an instance built with a matching kind or target:
 * createTypeface needs the ConcurrentHashMap of the default kind, getOrCreateClient needs the
 * HashMap of kinds 5 or 13, and the listener methods branch on kinds 8 to 11. Font selection is
 * shared by provider fonts and resource fonts through findClosestFont, and the typeface builders
 * copy font bytes into a temporary cache file before loading them.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.view.MenuItem;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import api.ApiListener;
import app.authorization.EnumNames;
import app.authorization.AuthorizationUserInfo;
import barcode.BarcodeFormat;
import barcode.BarcodeWriter;
import binder.BinderProxy;
import binding.ServiceBinder;
import binding.ServiceClientImpl;
import cache.CacheEntry;
import cache.CacheKey;
import cache.Settings;
import callback.AuthCallback;
import client.ParcelableMessage;
import client.ServiceClient;
import collection.SmallArrayMap;
import diagnostics.ResultSink;
import encoding.BarcodeEncoderImpl;
import errors.AuthError;
import files.FontFileUtils;
import fontprovider.FontInfo;
import fontresource.FontEntry;
import fontresource.FontFamily;
import future.core.CombinedListener;
import future.core.FutureImpl;
import future.core.FutureSetter;
import identity.Identifiers;
import installer.ActionListener;
import logging.ApiLog;
import matrix.BarcodeResult;
import platform.Api29Helper;
import platform.Api30Helper;
import platform.LegacyHelper;
import popup.Callback;
import request.ServiceRequest;
import sdk.AppContext;
import app.amazonlogin.LoaderHelper;
import token.TokenExchangeListener;
import typeface.TypefaceCache;
import validate.Bootstrap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class CallbackDispatcher implements Callback, ActionListener, ApiListener, TokenExchangeListener, ServiceRequest, CombinedListener, BarcodeWriter {
    /**
     * Selects the branch taken by the switch statements in the callback methods; fixed for the
     * instance's lifetime.
     */
    public final int kind;
    /**
     * Kind-specific object every method casts to its own expected type; a mismatched kind fails
     * with ClassCastException at the cast.
     */
    public Object target;

    /**
     * Kind 20 holds a one-count latch, which the default branch of onSuccess releases.
     */
    public CallbackDispatcher(EnumNames names) {
        this.kind = 20;
        target = new java.util.concurrent.CountDownLatch(1);
    }
    /**
     * Kinds not listed below fall to the default branch and get a ConcurrentHashMap.
     */
    public CallbackDispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                int version = Build.VERSION.SDK_INT;
                // API 30 and above gets Api30Helper, API 29 gets Api29Helper, anything older gets
                // LegacyHelper.
                target = version >= 30 ? new Api30Helper() : version >= 29 ? new Api29Helper() : new LegacyHelper();
                break;
            case 5:
                target = new HashMap<>();
                break;
            case 6:
                target = new ArrayList<>();
                break;
            case 12:
                // Bootstrap runs before AppContext.context is read so that the context is
                // available.
                Bootstrap.initialize();
                target = AppContext.context.getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", 0);
                break;
            case 13:
                target = new HashMap<>();
                break;
            case 16:
                // this kind starts without a target
                break;
            case 23:
                target = new BarcodeEncoderImpl(0);
                break;
            default:
                target = new java.util.concurrent.ConcurrentHashMap<>();
                break;
        }
    }
    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    public CallbackDispatcher(androidx.activity.result.i_2 source) {
        this.kind = 2;
        this.target = source;
    }
    public CallbackDispatcher(com.google.android.gms.auth.api.signin.internal.SignInHubActivity activity) {
        this.kind = 17;
        target = activity;
    }

    // Picks the font whose weight and italic flag come closest to the requested style bits.
    public static Object findClosestFont(Object[] fonts, int style, LoaderHelper loaderHelper) {
        // Style bit 1 requests bold (weight 700, else 400) and bit 2 requests italic; a weight
        // step costs twice as much as an italic mismatch, so weight always dominates. Example:
        // style 3 targets 700 italic; a 700 upright font costs 1 and a 600 italic font costs 200,
        // so the upright one wins.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        int best = Integer.MAX_VALUE;
        Object result = null;
        for (Object opt : fonts) {
            int weight;
            // Type 0 treats the elements as FontInfo and any other type as FontEntry, so the array
            // must match the helper's type.
            switch (loaderHelper.type) {
                case 0:
                    weight = ((FontInfo) opt).weight;
                    break;
                default:
                    weight = ((FontEntry) opt).weight;
                    break;
            }
            int cost = (Math.abs(weight - targetWeight) * 2);
            boolean fontItalic;
            switch (loaderHelper.type) {
                case 0:
                    fontItalic = ((FontInfo) opt).italic;
                    break;
                default:
                    fontItalic = ((FontEntry) opt).italic;
                    break;
            }
            cost += (fontItalic == italic) ? 0 : 1;
            // The strict comparison keeps the earliest font on a tie; an empty array returns null.
            if (result == null || best > cost) {
                result = opt;
                best = cost;
            }
        }
        return result;
    }

    @Override
    public final void handleBundle(android.os.Bundle bundle) {
        int type = kind;
        switch (type) {
            case 8: {
                AuthCallback callback = (AuthCallback) target;
                // Kind 8 copies every entry of the nested profile bundle into a map of strings and
                // hands it to the callback as user info.
                android.os.BaseBundle extras = bundle.getBundle("com.amazon.identity.auth.device.authorization.profile");
                java.util.HashMap map = new HashMap(extras.size());
                for (String key : extras.keySet()) {
                    map.put(key, extras.getString(key));
                }
                callback.onSuccess(new AuthorizationUserInfo(map));
                return;
            }
            case 9: {
                Log.w("x4.a", "Code for Token Exchange success");
                TokenExchangeListener cb = (TokenExchangeListener) target;
                if (cb != null) {
                    cb.handleBundle(bundle);
                    return;
                }
                return;
            }
            case 10: {
                ((ApiLog) ((DelayedTask) target).listener).handleBundle(bundle);
                return;
            }
        }
        // Every other kind treats target as an ApiListener and ignores a null one.
        ApiListener cb = (ApiListener) target;
        if (cb != null) {
            cb.handleBundle(bundle);
        }
    }

    @Override
    public final void handleError(AuthError error) {
        int type = kind;
        switch (type) {
            case 8: {
                ((AuthCallback) target).onError(error);
                return;
            }
            case 9: {
                Log.w("x4.a", "Code for Token Exchange Error. " + error.getMessage());
                TokenExchangeListener cb = (TokenExchangeListener) target;
                if (cb != null) {
                    cb.handleError(error);
                    return;
                }
                return;
            }
            case 10: {
                ((ApiLog) ((DelayedTask) target).listener).handleError(error);
                return;
            }
        }
        ApiListener cb = (ApiListener) target;
        if (cb != null) {
            cb.handleError(error);
        }
    }

    @Override
    public final void handleResult(Object error) {
        // Every kind, including 8 to 10, ends in handleError, so the argument must be an
        // AuthError.
        switch (kind) {
            case 8:
            case 9:
            case 10:
            default:
                handleError((AuthError) error);
        }
    }

    @Override
    public final void scheduleNext(TaskKey key, TaskValue value) {
        ((TaskQueue) target).handler.removeCallbacksAndMessages(null);
        int size = ((TaskQueue) target).entries.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (key == ((HandlerEntry) ((TaskQueue) target).entries.get(i)).token) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            // The entry after the matching one is handed to the task, or null when the match is
            // the last entry.
            i++;
            HandlerEntry finalEntry = null;
            if (i < ((TaskQueue) target).entries.size()) {
                finalEntry = (HandlerEntry) ((TaskQueue) target).entries.get(i);
            }
            DelayedTask task = new DelayedTask(this, finalEntry, value, key, 0);
            long time = ((long) 200) + android.os.SystemClock.uptimeMillis();
            Handler handler = ((TaskQueue) target).handler;
            // Posting with key as the token lets removeCallbacks cancel exactly this task; it runs
            // 200 ms after now on the uptime clock.
            handler.postAtTime(task, key, time);
        }
    }

    @Override
    public final void logCompressedProfile() {
        android.util.Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public final void setResult(int code, Object data) {
        // The result goes to the shared delegate first, then becomes the receiver's result code.
        ResultSink.delegate.setResult(code, data);
        ((ProfileInstallReceiver) target).setResultCode(code);
    }

    @Override
    public final BarcodeResult encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
        BarcodeFormat expected = BarcodeFormat.UPC_A;
        if (format == expected) {
            BarcodeEncoderImpl encoder = ((BarcodeEncoderImpl) target);
            int length = contents.length();
            // An 11-digit code gets its check digit computed; a 12-digit code is taken as already
            // complete, and any other length is rejected.
            if (length == 11) {
                // append the UPC-A check digit
                int sum = 0;
                int index = 0;
                while (index < 11) {
                    // Digits at even indices weigh 3 and odd ones 1. Example: 03600029145 gives 42
                    // + 16 = 58, and (1000 - 58) % 10 = 2, yielding 036000291452. The largest
                    // possible sum is 207, so 1000 - sum never goes negative.
                    sum += ((contents.charAt(index) - 48) * ((index % 2) == 0 ? 3 : 1));
                    ++index;
                }
                int checkDigit = ((1000 - sum) % 10);
                StringBuilder builder = new StringBuilder();
                builder.append(contents);
                builder.append(checkDigit);
                contents = builder.toString();
            }
            else if (length != 12) {
                StringBuilder message = new StringBuilder();
                message.append("Requested contents should be 11 or 12 digits long, but got ");
                message.append(contents.length());
                throw new IllegalArgumentException(message.toString());
            }
            // A leading zero turns the 12-digit code into a 13-digit EAN-13 code, which the
            // wrapped encoder draws.
            String prefixed = EnumNames.concatStrings("0", contents);
            return encoder.encode(prefixed, BarcodeFormat.EAN_13, width, height, hints);
        }
        StringBuilder message = new StringBuilder();
        message.append("Can only encode UPC-A, but got ");
        message.append(format);
        throw new IllegalArgumentException(message.toString());
    }

    @Override
    public final void handleCancel(android.os.Bundle bundle) {
        switch (kind) {
            // Only kind 9 forwards a cancel; every other kind just logs it.
            case 9: {
                Log.w("x4.a", "Code for Token Exchange Cancel");
                TokenExchangeListener cb = (TokenExchangeListener) target;
                if (cb != null) {
                    cb.handleCancel(bundle);
                    return;
                }
                return;
            }
            default: {
                Log.w("k1.a", "onCancel called in for APIListener");
            }
        }
    }

    @Override
    public final void removeCallbacks(TaskKey key, MenuItem item) {
        ((TaskQueue) target).handler.removeCallbacksAndMessages(key);
    }

    @Override
    public final void writeToBinder(ServiceClient client, Object result) {
        try {
            ParcelableMessage message = ((ParcelableMessage) target);
            ServiceClientImpl serviceClient = ((ServiceClientImpl) client);
            FutureSetter setter = ((FutureSetter) result);
            BinderProxy binder = (ServiceBinder) serviceClient.getService();
            android.os.Parcel parcel = android.os.Parcel.obtain();
            // The parcel carries the interface token, then a 1 or 0 flag telling whether a message
            // follows, then the message itself.
            parcel.writeInterfaceToken(binder.interfaceToken);
            if (message == null) {
                parcel.writeInt(0);
            }
            else {
                parcel.writeInt(1);
                message.writeToParcel(parcel, 0);
            }
            try {
                // Transaction code 1 with flag 1 (one-way), so no reply parcel is needed; the
                // parcel is recycled even if transact throws.
                binder.remote.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            FutureImpl future = setter.future;
            // The future is marked done with a null result under its lock, and its listener is
            // notified after the lock is released.
            synchronized (future.lock) {
                future.reset();
                future.done = true;
                future.result = null;
            }
            future.listener.onComplete(future);
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged to the caller.
            throw rethrowUnchecked(thrown);
        }
    }

    public android.graphics.Typeface createTypeface(Context context, FontFamily fontFamily, Resources resources, int style) {
        // Helper type 1 makes findClosestFont read the family's fonts as FontEntry.
        LoaderHelper helper = new LoaderHelper(1);
        Object closest = findClosestFont(fontFamily.fonts, style, helper);
        FontEntry font = (FontEntry) closest;
        if (font == null) {
            return null;
        }
        int resourceId = font.resourceId;
        String fileName = font.fileName;
        android.graphics.Typeface typeface = TypefaceCache.compat.createFromResources(context, resources, resourceId, fileName, style);
        if (typeface != null) {
            String cacheKey = TypefaceCache.createCacheKey(resources, resourceId, style);
            // Only successfully built typefaces are cached, under a key made from resources, id
            // and style.
            TypefaceCache.cache.put(cacheKey, typeface);
        }

        // the typeface's native handle keys the family map
        long nativeInstance;
        if (typeface != null) {
            try {
                // The native handle is read through reflection; any lookup or access failure is
                // logged and treated as 0.
                Field field = Typeface.class.getDeclaredField("native_instance");
                field.setAccessible(true);
                nativeInstance = ((Number) field.get(typeface)).longValue();
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
                nativeInstance = 0L;
            }
        } else {
            nativeInstance = 0L;
        }

        // A zero handle means no typeface or an unreadable handle, and then the family is not
        // recorded.
        if (nativeInstance != 0L) {
            ConcurrentHashMap families = (ConcurrentHashMap) target;
            families.put(nativeInstance, fontFamily);
        }

        return typeface;
    }

    public Typeface createFromProvider(Context context, FontInfo[] fonts, int style) {
        InputStream stream = null;
        // An empty font list returns null before any font is picked.
        if (fonts.length < 1) {
            return null;
        }
        FontInfo font = this.pickBestFont(style, fonts);
        try {
            stream = context.getContentResolver().openInputStream(font.uri);
            return this.createFromStream(context, stream);
        } catch (IOException e) {
            // A stream that cannot be opened yields null, and the finally block still closes
            // whatever was opened.
            return null;
        } finally {
            FontFileUtils.closeQuietly(stream);
        }
    }

    public Typeface createFromStream(Context context, InputStream stream) {
        File cacheFile = FontFileUtils.createCacheFile(context);
        if (cacheFile == null) {
            return null;
        }
        try {
            // The stream is copied into a fresh cache file because the typeface is loaded from a
            // file path; a failed copy returns null.
            if (!FontFileUtils.writeStreamToFile(cacheFile, stream)) {
                return null;
            }
            return Typeface.createFromFile(cacheFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The temporary file is deleted on every path, success or failure.
            cacheFile.delete();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // Kinds 8 to 11 treat the result as a bundle; every other kind releases the latch, which
        // only the kind 20 instance holds.
        switch (kind) {
            case 8: {
                handleBundle((Bundle) result);
                return;
            }
            case 9: {
                handleBundle((Bundle) result);
                return;
            }
            case 10: {
                handleBundle((Bundle) result);
                return;
            }
            case 11: {
                handleBundle((Bundle) result);
                return;
            }
            default: {
                ((CountDownLatch) target).countDown();
            }
        }
    }

    public Typeface createFromResources(Context context, Resources resources, int resourceId, String fileName, int style) {
        File cacheFile = FontFileUtils.createCacheFile(context);
        if (cacheFile == null) {
            return null;
        }
        try {
            // Same flow as createFromStream, but the bytes come from a raw resource id.
            if (!FontFileUtils.writeResourceToFile(cacheFile, resources, resourceId)) {
                return null;
            }
            return Typeface.createFromFile(cacheFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            cacheFile.delete();
        }
    }

    public FontInfo pickBestFont(int style, FontInfo[] fonts) {
        // Helper type 0 makes findClosestFont read the array as FontInfo.
        LoaderHelper helper = new LoaderHelper(0);
        Object closest = findClosestFont(fonts, style, helper);
        return (FontInfo) closest;
    }

    public final synchronized CacheEntry getOrCreateClient(CacheKey key) {
        CacheEntry client = (CacheEntry) ((HashMap) target).get(key);
        // A missing entry is built from the app's identifiers and loaded settings; the method is
        // synchronized, so two callers cannot both build one for the same key.
        if (client == null) {
            Bootstrap.initialize();
            Context context = AppContext.context;
            client = new CacheEntry(Identifiers.getIdentifiers(context), Settings.load(context));
        }
        ((HashMap) target).put(key, client);
        return client;
    }

    public final Object queryAsMap() {
        com.google.android.gms.internal.auth.h_2 source = (com.google.android.gms.internal.auth.h_2) target;
        android.database.Cursor query = source.a.query(source.b, com.google.android.gms.internal.auth.h_2.h, null, null, null);
        // A null cursor and an empty cursor both give an immutable empty map.
        if (query == null) {
            return Collections.emptyMap();
        }
        try {
            int count = query.getCount();
            if (count == 0) {
                return Collections.emptyMap();
            }
            // Up to 256 rows use the compact map; larger results use a HashMap sized to the row
            // count with load factor 1.0, so filling it needs no resize.
            Map createMap = count <= 256 ? new SmallArrayMap(count) : new HashMap(count, 1.0f);
            while (query.moveToNext()) {
                // Column 0 becomes the key and column 1 the value; a repeated key keeps the last
                // row's value.
                createMap.put(query.getString(0), query.getString(1));
            }
            return createMap;
        } finally {
            // The cursor is closed on every path, including when reading a row throws.
            query.close();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
