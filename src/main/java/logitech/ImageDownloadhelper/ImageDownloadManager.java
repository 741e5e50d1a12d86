package logitech.ImageDownloadhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images of the hub's activities and favourites: an ImageLoader (memory cache) for the views that
 * load by URL, and a disk cache that keeps the downloaded activity images and the images the loader
 * loaded under their file name without ".png" (e.g. ".../abc_mobile@2x.png" as "abc_mobile@2x").
 */
public class ImageDownloadManager {

    private static ImageDownloadManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private ImageLoader mImageLoader;
    private DiskCache mDiskCache;

    private ImageDownloadManager() {
    }

    public static synchronized ImageDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloadManager();
        }
        return sInstance;
    }

    private static Context context() {
        return SDKManager.getContext();
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(context());
            final LruCache<String, Bitmap> cache = new LruCache<>(32);
            mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                    // kept on disk too, where a favourite's icon is taken from (the key without
                    // the loader's size prefix "#W..#H..#S..")
                    getImageDiskCache().put(DiskCache.keyOf(url.replaceFirst("^#W\\d+#H\\d+#S\\d+", "")), bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public synchronized void initializeDiskCache() {
        if (mDiskCache == null) {
            mDiskCache = new DiskCache(new File(context().getCacheDir(), "images"));
        }
    }

    public synchronized DiskCache getImageDiskCache() {
        initializeDiskCache();
        return mDiskCache;
    }

    /**
     * Downloads the images not yet in the disk cache, one after the other, off the calling thread.
     */
    public void startImageDownload(final ArrayList<String> urls) {
        final DiskCache diskCache = getImageDiskCache();
        final ArrayList<String> copy = new ArrayList<>(urls);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : copy) {
                    String key = DiskCache.keyOf(url);
                    if (key.isEmpty() || diskCache.contains(key)) {
                        continue;
                    }
                    try {
                        diskCache.put(key, download(url));
                    } catch (IOException e) {
                        Logger.debug("ImageDownloadManager", "startImageDownload", "failed: " + url);
                    }
                }
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /** Image files in the app's cache folder, by key. */
    public static class DiskCache {
        private final File mDir;

        DiskCache(File dir) {
            mDir = dir;
            mDir.mkdirs();
        }

        static String keyOf(String url) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            // other images (e.g. ".../station/ID/image;maxX=96;maxY=96") by their whole URL
            return name.endsWith(".png") ? name.substring(0, name.length() - 4) : url.replaceAll("[^\\w@.-]", "_");
        }

        boolean contains(String key) {
            return new File(mDir, key).exists();
        }

        synchronized void put(String key, byte[] data) throws IOException {
            try (OutputStream out = new FileOutputStream(new File(mDir, key))) {
                out.write(data);
            }
        }

        synchronized void put(String key, Bitmap bitmap) {
            if (contains(key)) {
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            try {
                put(key, png.toByteArray());
            } catch (IOException e) {
                Logger.debug("ImageDownloadManager", "put", "failed: " + key);
            }
        }

        /** The image stored under the key (or the key of an image's URL), or null. */
        public Bitmap getBitmapFromDiskCache(String key) {
            File file = new File(mDir, keyOf(key));
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }
    }
}
